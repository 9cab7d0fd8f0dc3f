class DescriptiveException extends BaseException {

    /** The description associated with this DescriptiveException. */
    String description;

    /**
     * Constructs a <code>DescriptiveException</code> with no description.
     */
    public DescriptiveException() {
    }

    /**
     * Constructs a <code>DescriptiveException</code> with the
     * supplied description.
     *
     * @param  description  the description
     */
    public DescriptiveException(String description) {
        super(description);
        // Kept in its own field so getDescription returns exactly the constructor argument, and
        // stays null after the no-argument constructor.
        this.description = description;
    }

    /**
     * Returns the description associated with this exception or
     * <code>null</code> if there is none.
     *
     * @return the description associated with this exception or
     *         <code>null</code> if there is none
     */
    public String getDescription() {
        return description;
    }
}
