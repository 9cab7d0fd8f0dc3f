/**
 * A single image or an animation sequence to render, scale, translate etc.
 */
public final class Sprite {
    
    /**
     * Resource name and loader for images that are loaded on
     * demand, when first needed. Otherwise the image is set
     * through constructor.
     */
    String resourceName;
    ImageLoader loader;
    
    /**
     * The image to render, or a composite of all the frames
     * when the sprite is animated.
     */
    Bitmap image;
    
    /**
     * Separate frames, sliced with
     * {@link #setFrameGeometry(int, int, int)}.
     */
    Bitmap[] frames;
    
    /**
     * Each motion transforms one property of the sprite.
     */
    Scroller xMotion;
    Scroller yMotion;
    Scroller rotationMotion;
    Scroller widthMotion;
    Scroller heightMotion;
    Scroller alphaMotion;
    
    /**
     * Dimensions of the {@link #frames}, set with
     * {@link #setFrameGeometry(int, int, int)}.
     */
    int frameWidth, frameHeight;
    
    /**
     * How often to switch frames, 
     * in milliseconds/frames. Value of -1 disables animation.  
     */
    int frameInterval = -1;
    
    /**
     * Cleared by {@link #setFrameGeometry(int, int, int)} so that the
     * composite image gets sliced into {@link #frames}, set again once
     * that is done.
     */
    private boolean sliceRequired = true;
    
    /**
     * Rendering anchor offset within the sprite image.
     */
    private int anchorX = -1;
    private int anchorY = -1;
    
    /**
     * Instances come only from the two factory methods, which always set the x and y motions.
     */
    private Sprite() {
    }
    
    /**
     * Create a sprite from a single image.
     */
    public static Sprite createFromImage(Bitmap image, int fixedWidth, int fixedHeight) {
        Sprite result = new Sprite();
        result.image = image;
        
        // Initialize motions
        result.xMotion = Scroller.once(fixedWidth, fixedWidth, 1);
        // Running the motion's time to the end keeps x at the fixed value.
        result.xMotion.setTime(Long.MAX_VALUE); // Fixed
        result.yMotion = Scroller.once(fixedHeight, fixedHeight, 1);
        result.yMotion.setTime(Long.MAX_VALUE); // Fixed
        
        return result;
    }
    
    /**
     * Set the dimensions of sprite frames if the source image
     * is a sheet of the animation, like a sprite map in a game.
     * The separate frames will be extracted from the main image
     * during the first rendering of the sprite.
     * 
     * @param width Single frame width.
     * @param height Single frame height.
     * @param intervalMs Determines the speed of animation. 
     */
    public void setFrameGeometry(int width, int height, int intervalMs) {
        this.frameWidth = width;
        this.frameHeight = height;
        this.frameInterval = intervalMs;
        // With this cleared, the next currentFrame call slices the sheet into frames and then sets
        // the flag again.
        sliceRequired = false;
    }
    
    /**
     * Create a sprite from a loader.
     */
    public static Sprite createFromLoader(String resourceId, ImageLoader loader, int fixedWidth, int fixedHeight) {
        Sprite result = new Sprite();
        result.resourceName = resourceId;
        result.loader = loader;
        
        // initialize motions
        result.xMotion = Scroller.once(fixedWidth, fixedWidth, 1);
        result.xMotion.setTime(Long.MAX_VALUE); // fixed
        result.yMotion = Scroller.once(fixedHeight, fixedHeight, 1);
        result.yMotion.setTime(Long.MAX_VALUE); // fixed
        
        return result;
    }
    
    /**
     * Returns null while a loader is set but returns no image; the loader is asked again on the
     * next call.
     */
    Bitmap currentFrame() {
        if (image == null && loader != null) {
            // The image is loaded on demand:
            image = loader.loadImage(resourceName);
            if (image == null) {
                return null; // the loader decided it should not load anything
            }
            // Dropping the loader after a load makes later calls reuse the loaded image.
            loader = null; // Only load the image once
        }
        if (frameInterval > -1) { // animation in progress
            
            if (!sliceRequired) {
                // Divide loaded image into frames:
                frames = new Bitmap[(image.getWidth() / frameWidth) * (image.getHeight() / frameHeight)];
                int xOffset = 0; 
                int yOffset = 0;
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = image.subImage(xOffset, yOffset, frameWidth, frameHeight, true);
                    xOffset+= frameWidth;
                    // Wraps to the next row once the next frame would pass the right edge; partial
                    // frames are skipped.
                    if (xOffset + frameWidth > image.getWidth()) {
                        xOffset = 0;
                        yOffset+= frameHeight;
                    }
                }
                /**
                 * Drop the composite image when running on a device.
                 */
                if (System.getProperty("microedition.platform") != null) {
                    image = null;
                }
                sliceRequired = true;
            }
            
            // Determine the current frame based on time and clamped
            // to the available animation frames:
            long now = xMotion.getTime();
            // The max(1, ...) guards against empty frame arrays and a zero interval.
            int totalFrames = Math.max(1, frames.length);
            // Frames advance with the x motion's clock; e.g. time 350 at interval 100 over 3
            // frames gives frame 3 % 3 = 0.
            int frameIndex = (int) (now / Math.max(1, frameInterval) % totalFrames);
            frameIndex = Math.min(Math.max(0, frameIndex), totalFrames - 1);
            
            return frames[frameIndex];
        }
        return image;
    }
    
    private void applyMotion(Scroller m, int elapsed) {
        if (m != null) {
            m.advance(elapsed);
        }
    }
    
    void advanceMotions(int elapsed) {
        // x and y are always set, so they advance unchecked; optional motions are null-checked.
        xMotion.advance(elapsed);
        yMotion.advance(elapsed);
        applyMotion(rotationMotion, elapsed);
        applyMotion(widthMotion, elapsed);
        applyMotion(heightMotion, elapsed);
        applyMotion(alphaMotion, elapsed);
    }
    
    public void setXMotion(int type, int initialValue, int duration, int low, int high) {
        xMotion = createMotion(type, initialValue, duration, low, high);
    }
    
    public void setYMotion(int type, int initialValue, int duration, int low, int high) {
        yMotion = createMotion(type, initialValue, duration, low, high);
    }
    
    public void setRotationMotion(int type, int initialValue, int duration, int low, int high) {
        rotationMotion = createMotion(type, initialValue, duration, low, high);
    }
    
    public void setAlphaMotion(int type, int initialValue, int duration, int low, int high) {
        alphaMotion = createMotion(type, initialValue, duration, low, high);
    }
    
    public void setWidthMotion(int type, int initialValue, int duration, int low, int high) {
        widthMotion = createMotion(type, initialValue, duration, low, high);
    }
    
    public void setHeightMotion(int type, int initialValue, int duration, int low, int high) {
        heightMotion = createMotion(type, initialValue, duration, low, high);
    }
    
    /**
     * Type 1 runs once, type 2 repeats; the run length is initialValue + duration and the clock
     * starts at initialValue.
     */
    private Scroller createMotion(int type, int initialValue, int duration, int low, int high) {
        Scroller result;
        switch (type) {
        case 1:
            result = Scroller.once(low, high, initialValue + duration);
            break;
        case 2:
            result = Scroller.repeating(low, high, initialValue + duration);
            break;
        default: throw new IllegalArgumentException("Motion type: " + type);
        }
        result.setTime(initialValue);
        return result;
    }

    int getX() {
        return xMotion.getValue();
    }
    
    int getY() {
        return yMotion.getValue();
    }
    
    int getRotation() {
        if (rotationMotion == null) return 0;
        return rotationMotion.getValue();
    }

    int getWidth() {
        if (widthMotion == null) {
            if (currentFrame() != null) return currentFrame().getWidth();
            // With no width motion and no image yet, a placeholder size of 20 is reported.
            return 20; // Dummy
        }
        return widthMotion.getValue();
    }
    
    int getHeight() {
        if (heightMotion == null) {
            if (currentFrame() != null) return currentFrame().getHeight();
            return 20; // Dummy
        }
        return heightMotion.getValue();
    }
    
    int getAlpha() {
        if (alphaMotion == null) return 0xFF;
        return alphaMotion.getValue();
    }
    
    /**
     * Paint with an extra visibility multiplier.
     * 
     * @param canvas
     * @param renderMultX Visibility, horizontal. Multiplies motion X.
     * @param renderMultY Visibility, vertical. Multiplies motion Y.
     */
    void draw(Canvas canvas, float renderMultX, float renderMultY) {
        int a = getAlpha();
        // Alpha 0 skips all work, including loading the image.
        if (a == 0) {
            // Fully transparent
            return;
        }
        if (currentFrame() == null) {
            // The image is not available yet.
            return;
        }
        // Size and position are scaled by the visibility multipliers; alpha and rotation apply
        // after scaling.
        Bitmap toDraw = currentFrame().scaled(
                (int) (renderMultX * getWidth()), (int) (renderMultY * getHeight()));
        if (a != 0xFF) {
            toDraw = toDraw.withAlpha((byte) a);
        }
        int rotation = getRotation();
        if (rotation != 0) {
            toDraw = toDraw.rotated(rotation);
        }
        canvas.drawImage(toDraw, (int) (renderMultX * getX()), (int) (renderMultY * getY()));
    }

    public int getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(int anchorX) {
        this.anchorX = anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
    }
}
