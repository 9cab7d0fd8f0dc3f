public class LabelComponent extends StatusEvent {

    private Bitmap icon;

    private String text = "";

    private int horizontalAlignment = 2;
    private int textPosition = 3;

    private int gap = 2;

    private int offset = 0;

    private boolean animating = false;

    private static boolean defaultAnimationEnabled = true;
    /**
     * Each new label takes the static default as it stands at construction time. Changing the
     * default later does not affect labels that already exist.
     */
    private boolean animationEnabled = defaultAnimationEnabled;
    private long startTime;
    private long duration;
    private boolean reverse;
    private boolean autoSize = true;

    /**
     * Create a label with no caption and no icon.
     */
    public LabelComponent() {
        this("");
    }

    /**
     * Create a label with the specified caption but no icon.
     *
     * @param text the caption for the label.
     */
    public LabelComponent(String text) {
        setStyleClass("Label");        
        this.text = text;
        localizeText();
        setFocusable(false);
        autoSize = ThemeManager.getInstance().getLookAndFeel().isDefaultAutoSize();
    }

    public LabelComponent(Bitmap icon) {
        this("");
        this.icon = icon;
    }

    /**
     * Unlike the public constructors, this one does not read autoSize from the look and feel, so
     * it stays true.
     */
    LabelComponent(String text, String className) {
        this.text = text;
        localizeText();
        setFocusable(false);
        setStyleClass(className);
    }

    /**
     * Sets the text caption for this label.
     *
     * @param text the caption of the label
     */
    public void setText(String text) {
        this.text = text;
        localizeText();
        setSizeDirty(true);
        repaint();
    }

    private void localizeText(){
        // The text serves as both the key and the fallback, so a caption with no translation is
        // kept as it is.
        text = ThemeManager.getInstance().localize(text, text);
    }
    
    
    
    void onAdded() {
        super.onAdded();
        
        if (isInitialized()) {
        	LookAndFeel styler=ThemeManager.getInstance().getLookAndFeel();
        	if (styler instanceof ThemedLookAndFeel) {
        		((ThemedLookAndFeel)styler).bind((StatusEvent) this);
        	}
        }
        
        // Animation can start before the label is attached. Registering again here lets it resume
        // once the label has a screen.
        if (isAnimationEnabled() && isAnimating() && !isDetached()) {
            getScreen().registerAnimatedComponent(this);
        }
    }

    /**
     * Retrieves the caption of this label.
     *
     * @return the caption of the label
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the image icon for this label.
     *
     * @param icon an image
     */
    public void setIcon(Bitmap icon) {
        // Setting the same icon instance again is skipped, which avoids a relayout and a second
        // animation registration.
        if (this.icon == icon) {
            return;
        }
        
        this.icon = icon;
        setSizeDirty(true);
        onIconAttached();
        repaint();
    }

    void onIconAttached() {
        super.onIconAttached();
        
        if (icon != null && icon.isAnimated()) {
            Screen siw = getScreen();
            if (siw != null) {
                siw.registerAnimation((TimedTask) this);
            }
        }
    }

    /**
     * Retrieves the image icon for this label.
     *
     * @return the image for this label
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Sets the spacing on both the focused and the normal style.
     */
    public void setSpacing(int spacing) {
        getFocusedStyle().setSpacing(spacing);
        getNormalStyle().setSpacing(spacing);
    }

    /**
     * Sets the alignment of the label's content along the X axis.
     * The possible values are 0, 2 and 4.
     *
     * @param alignment the alignment of the label's content along the
     *                  X axis
     * @throws IllegalArgumentException if <code>alignment</code> is not
     *                                  a valid alignment
     */
    public void setHorizontalAlignment(int alignment) {
        // Only 0, 2 and 4 are accepted; the default is 2.
        if (alignment == 4 || alignment == 0 ||
                alignment == 2) {
            this.horizontalAlignment = alignment;
        } else {
            throw new IllegalArgumentException
                    ("Alignment can't be set to " + alignment);
        }
    }

    /**
     * Retrieves the alignment of the label's content along the X axis.
     *
     * @return the alignment of the label's content along the X axis
     */
    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Sets the position of the text relative to the icon. The possible
     * values are 0, 1, 2 and 3.
     *
     * @param textPosition the position of the text relative to the icon
     * @throws IllegalArgumentException if <code>textPosition</code> is not
     *                                  a valid text position
     */
    public void setTextPosition(int textPosition) {
        if (textPosition == 1
                || textPosition == 3
                || textPosition == 2
                || textPosition == 0) {
            this.textPosition = textPosition;
        } else {
            throw new IllegalArgumentException
                    ("Text position can't be set to " + textPosition);
        }
    }

    /**
     * Returns the position of the text relative to the icon.
     *
     * @return the position of the text relative to the icon
     */
    public int getTextPosition() {
        return textPosition;
    }

    // Gap 
    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGap() {
        return gap;
    }

    // Debug support
    protected String describe() {
        return super.describe() +
                ", text = " + getText() +
                ", gap = " + gap;
    }

    public void paint(Graphics c) {
    	ThemeManager.getInstance().getLookAndFeel().drawLabel(c,this);
    }

    /** Painting goes through applyStyle, which labels that draw themselves override. */
    public void paint(Canvas c) {
    	applyStyle(c);
    }

    public void applyStyle(Canvas c) {
    	paint((Graphics) c);
    }

    protected Rect createView() {
    	return ThemeManager.getInstance().getLookAndFeel().getLabelPreferredSize(this);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isTextTooLong() {
        // When animation is disabled, text is never reported as too long, so no scrolling is
        // triggered.
        if(!animationEnabled) {
            return false;
        }
        int stringWidth = getStyle().getFont().stringWidth(getText());

        int availableWidth = availableTextWidth();
        // A width of zero or less means the label has not been laid out yet, and that counts as
        // fitting.
        return (stringWidth > availableWidth) && (availableWidth > 0);
    }

    Bitmap currentIcon(){
        return getIcon();
    }
    
    int availableTextWidth() {
        EventData border = getStyle();
        // Horizontal padding is removed on both sides, and the icon's width too when the text sits
        // beside it (positions 1 or 3). For example, a width of 100 with padding of 4 and 4 and a
        // 16-pixel icon leaves 76.
        int availableWidth = getWidth()
                - border.getPadding(isRTL(), 3)
                - border.getPadding(isRTL(), 1);
        
        Bitmap icon = currentIcon();
        if (icon != null && (getTextPosition() == 3
                || getTextPosition() == 1)) {
            availableWidth -= icon.getWidth();
        }
        return availableWidth;
    }

    public void startAnimation(long duration, boolean reverse) {
        if (!animationEnabled) {
            return;
        }

        if (!isDetached()) {
            Screen siw = getScreen();
            if (siw != null) {
                siw.registerAnimatedComponent(this);
            }
        }
        startTime = System.currentTimeMillis();
        this.duration = duration;
        animating = true;
        this.reverse = reverse;

        // In right-to-left layout the direction is mirrored, so reverse is flipped after it is
        // stored.
        if (isRTL()) {
            this.reverse = !this.reverse;
        }
    }

    public void stopAnimation() {
        animating = false;
        setOffset(0);
        refresh();
    }

    void onReset() {
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimationEnabled(boolean b) {
        animationEnabled = b;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void setAutoSize(boolean value) {
        autoSize = value;
    }
    
    public boolean isAutoSize() {
        return autoSize;
    }
    
    public boolean animate() {
        boolean textChanged =  false;
        if (animating) {
            // The offset moves by 2 pixels at most once per duration interval. The timer restarts
            // from the current moment, so a late frame does not produce extra steps.
            if (startTime + duration < System.currentTimeMillis()) {
                startTime = System.currentTimeMillis();
                if (reverse) {
                    offset-=2;
                } else {
                    offset+=2;
                }
                textChanged = true;
            }
        }
        // The icon and the superclass are always advanced, even when the text did not move, so
        // their animations keep running.
        boolean iconChanged = icon != null && icon.isAnimated() && icon.animate();
        boolean superChanged = super.animate();
        
        return iconChanged || superChanged || textChanged;
    }
}
