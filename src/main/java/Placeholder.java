/**
 * Declares no members, so it holds no state or behavior.
 */
class Placeholder {

}
