/**
 * Extra parameter type that gives a private constructor a second, package-visible form (see
 * ProgressPainter).
 */
class AccessTag {

    /**
     * Private, so no code outside this class can create a tag.
     */
    private AccessTag() {
    }
}
