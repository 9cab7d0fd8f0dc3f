/**
 * Renders combo box items, choosing a style id from whether the MultiSelectModel marks the element
 * selected and whether optgroup mode is on. For marked elements the unselected style's colors are
 * captured while rendering: the foreground is forced onto both styles, and the background is
 * painted by paint as a block inside the padding.
 */
class HtmlComboItem extends DefaultCellRenderer {

    private MultiSelectModel htmlPolicy;
    private boolean optgroup;
    private int selectionBorder = -1;
    private int selectionColor = -1;

    HtmlComboItem(final MultiSelectModel htmlPolicy) {
        super(false);
        this.htmlPolicy = htmlPolicy;
    }

    void setOptgroup(final boolean optgroup) {
        this.optgroup = optgroup;
    }

    public StatusEvent createItemComponent(final ListComponent list, final Object element,
            final int index, final boolean selected) {
        final StatusEvent f = super.createItemComponent(list, element, index, selected);
        if (htmlPolicy.isSelected(element)) {
            setUIID("HTMLMultiComboBoxItem"); //$NON-NLS-1$
            selectionColor = getUnselectedStyle().getFgColor();
            selectionBorder = getUnselectedStyle().getBgColor();
        } else {
            setUIID("ComboBoxItem"); //$NON-NLS-1$
            // -1 means unmarked; paint and the foreground override below both test for it.
            selectionBorder = -1;
            selectionColor = -1;
        }
        // In optgroup mode String elements get one id and others another, overriding the id set
        // above, while any captured selection colors still apply.
        if (optgroup) {
            if (element instanceof String) {
                setUIID("HTMLOptgroup"); //$NON-NLS-1$
            } else {
                setUIID("HTMLOptgroupItem"); //$NON-NLS-1$
            }
        }
        if (selectionColor != -1) {
            getSelectedStyle().setFgColor(selectionColor);
            getUnselectedStyle().setFgColor(selectionColor);
        }
        return f;
    }

    public void paint(final Canvas graphics) {
        // The focus background is filled first, then the selection block, and super.paint draws on
        // top of both.
        if (hasFocus()) {
            final StatusEvent target = getFocusComponent((ListComponent) null);
            graphics.setColor(target.getSelectedStyle().getBgColor());
            graphics.fillRect(getX(), getY(), getWidth(), getHeight());
        }
        if (selectionBorder != -1) {
            graphics.setColor(selectionBorder);
            graphics.fillRect(getX() + getStyle().getPadding(1), getY()
                    + getStyle().getPadding(0), getWidth()
                    - getStyle().getPadding(1)
                    - getStyle().getPadding(3), getHeight()
                    - getStyle().getPadding(0)
                    - getStyle().getPadding(2));
        }
        super.paint(graphics);
    }

}
