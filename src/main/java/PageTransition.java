/**
 * Animated transition between two components: none, slide, fade, slide with a
 * second buffer, or an image mask over the destination.
 */
public final class PageTransition extends Binding {
    /**
     * Mode values chosen by the factory methods; onAttached, draw and resolve each branch on them.
     * TRANSITION_ANY_DIRECTION is the image-mask mode.
     */
    private static final int TRANSITION_NONE = 0;
    private static final int TRANSITION_SLIDE = 1;
    private static final int TRANSITION_FADE = 2;
    private static final int TRANSITION_SLIDE_FADE = 3;
    private static final int TRANSITION_ANY_DIRECTION = 4;

    private int mode;
    private int direction;
    private boolean reversed;
    private int duration;
    private Scroller frame;

    private int alpha;
    private Bitmap buffer;
    private Bitmap secondBuffer;
    private RGBImage pixelBuffer;
    private Bitmap endBuffer;
    private long startTime;
    private boolean finished;
    private boolean keepChildren;
    private boolean reuseFrame;
    
    /**
     * Initial value of cacheEnabled for every new transition.
     */
    private static boolean defaultCache = false;
    /**
     * When true createFrame returns a linear motion, otherwise an eased one.
     */
    private boolean cacheEnabled = defaultCache;

    /**
     * Instances come only from the factory methods, so fields a factory does not set keep their
     * defaults: direction 0, duration 0, reversed false.
     */
    private PageTransition(int mode) {
        this.mode = mode;
    }

    /**
     * Creates a transition without animation.
     *
     * @return the constructed transition instance
     */
    public static PageTransition createNone() {
        return new PageTransition(TRANSITION_NONE);
    }

    /**
     * Same as createSlideOutFull with keepChildren set to false.
     *
     * @param direction 0 for a horizontal slide, any other value for a vertical one.
     * @param reversed flips the slide direction.
     * @param duration duration in milliseconds.
     * @return a new transition instance
     */
    public static PageTransition createSlideIn(int direction, boolean reversed, int duration) {
        return createSlideOutFull(direction, reversed, duration, false);
    }

    /**
     * Same as createSlideInFull with keepChildren set to false.
     *
     * @param direction 0 for a horizontal slide, any other value for a vertical one.
     * @param reversed flips the slide direction.
     * @param duration duration in milliseconds.
     * @return a new transition instance
     */
    public static PageTransition createSlideOut(int direction, boolean reversed, int duration) {
        return createSlideInFull(direction, reversed, duration, false);
    }

    /**
     * Creates a slide transition.
     *
     * @param direction 0 for a horizontal slide, any other value for a vertical one.
     * @param reversed flips the slide direction.
     * @param duration duration in milliseconds.
     * @param keepChildren if true the container of the first soft button is painted as well
     * @return a new transition instance
     */
    public static PageTransition createSlideInFull(int direction, boolean reversed, int duration, boolean keepChildren) {
        PageTransition p = new PageTransition(TRANSITION_SLIDE);
        p.direction = direction;
        p.reversed = reversed;
        // The RTL flip applies only to horizontal slides (direction 0). Vertical slides keep the
        // requested direction.
        if(direction == 0) {
            // RTL languages change the slide IN/OUT direction in a horizontal slide
            if(Device.getInstance().getTheme().isRightToLeft()) {
                p.reversed = !p.reversed;
            }
        }
        p.duration = duration;
        // alpha holds the current motion value, not only an opacity. In slide modes it is the
        // pixel offset along the slide axis.
        p.alpha = 0;
        p.keepChildren = keepChildren;
        return p;
    }

    /**
     * Like createSlideInFull, but the destination is also rendered into a second buffer.
     *
     * @param direction 0 for a horizontal slide, any other value for a vertical one.
     * @param reversed flips the slide direction.
     * @param duration duration in milliseconds.
     * @param keepChildren if true the container of the first soft button is painted as well
     * @return a new transition instance
     */
    public static PageTransition createSlideOutFull(int direction, boolean reversed, int duration, boolean keepChildren) {
        // In this mode draw uses paintSlideWithBuffer, which falls back to paintSlide whenever
        // onAttached did not create secondBuffer.
        PageTransition p = new PageTransition(TRANSITION_SLIDE_FADE);
        p.direction = direction;
        p.reversed = reversed;
        if(direction == 0) {
            // RTL languages change the slide IN/OUT direction in a horizontal slide
            if(Device.getInstance().getTheme().isRightToLeft()) {
                p.reversed = !p.reversed;
            }
        }
        p.duration = duration;
        p.alpha = 0;
        p.keepChildren = keepChildren;
        return p;
    }
    /**
     * Creates a cross fade between the two components.
     *
     * @param duration duration in milliseconds for the entire fade-in operation.
     * @return a new transition instance
     */
    public static PageTransition createFade(int duration) {
        // A fade uses only duration. direction and reversed stay at their defaults and are
        // ignored.
        PageTransition p = new PageTransition(TRANSITION_FADE);
        p.duration = duration;
        return p;
    }
    
    /**
     * Creates a transition that draws the destination through the mask of the given image,
     * which is scaled to the component size.
     * 
     * @param onEnd the image whose mask is applied while the transition runs
     * @return a new image transition instance
     */
    public static PageTransition createImageTransition(Bitmap onEnd) {
        PageTransition p = new PageTransition(TRANSITION_ANY_DIRECTION);
        p.endBuffer = onEnd;
        p.mode = TRANSITION_ANY_DIRECTION;
        return p;
    }

    /**
     * c is cast to PopupDialog with no check, so callers must pass a dialog. The choice between
     * content pane and body depends on the static hasTitleArea, not on this dialog.
     */
    private Panel asContainer(StatusEvent c) {
        if(PopupDialog.hasTitleArea()) {
            return ((PopupDialog)c).getContentPane();
        }
        return ((PopupDialog)c).getBody();
    }
    
    /**
     * {@inheritDoc}
     */
    public void onAttached() {
        // Reset on every attach so a reused instance animates again instead of tick returning
        // false at once.
        finished = false;
        if (mode == TRANSITION_NONE) {
            return;
        }

        startTime = System.currentTimeMillis();

        StatusEvent first = getFirstComponent();
        StatusEvent second = getSecondComponent();

        alpha = 0;
        int w = first.getWidth();
        int h = first.getHeight();
        // With a zero size nothing is allocated. For a fresh slide or fade, frame stays null and
        // tick reports no animation.
        if (w <= 0 || h <= 0) {
            // nothing to prepare while the component has no size
            return;
        }
        
        // The buffer is reused across attaches and reallocated only on a size change. pixelBuffer
        // and frame are then dropped because they belong to the old size.
        if (buffer == null) {
            buffer = createBuffer(w, h);
        } else {
            if (buffer.getWidth() != w || buffer.getHeight() != h) {
                buffer = createBuffer(w, h);
                pixelBuffer = null;
                frame = null;
            }
        }

         if (mode == TRANSITION_FADE) {
            // The range ends at 256, above the 255 clamp in paintCrossfade, so the eased motion
            // reaches full opacity before it finishes.
            frame = createFrame(0, 256, duration);
            frame.start();
            Canvas canvas = buffer.getCanvas();
            // Components paint at absolute coordinates. The negative translation puts the first
            // component at the buffer origin, and line 202 undoes it.
            canvas.translate(-first.getAbsoluteX(), -first.getAbsoluteY());
            if(getFirstComponent().getParent() != null) {
                getFirstComponent().getScreen().paintFormBackground(canvas);
            }
            getFirstComponent().paintBackgrounds(canvas);
            // The clip is given in translated coordinates. It is widened by the absolute offset so
            // it still covers x..x+w of the component.
            canvas.setClip(0, 0, buffer.getWidth()+first.getAbsoluteX(), buffer.getHeight()+first.getAbsoluteY());
            // Order matters here. The second component is painted and snapshotted into pixelBuffer
            // first, then the first is painted over it. buffer ends up holding the first and
            // pixelBuffer the second.
            paintComponent(canvas, getSecondComponent(), 0, 0);
            pixelBuffer = new RGBImage(buffer.getRGB(), buffer.getWidth(), buffer.getHeight());
            paintComponent(canvas, getFirstComponent(), 0, 0);
            canvas.translate(first.getAbsoluteX(), first.getAbsoluteY());
        } else if(mode == TRANSITION_ANY_DIRECTION) {
            Canvas canvas = buffer.getCanvas();
            canvas.translate(-first.getAbsoluteX(), -first.getAbsoluteY());
            canvas.setClip(0, 0, buffer.getWidth()+first.getAbsoluteX(), buffer.getHeight()+first.getAbsoluteY());
            
            // matte by scaling the end image to be the buffer size
            if(endBuffer.getWidth() != buffer.getWidth() || endBuffer.getHeight() != buffer.getHeight()) {
                endBuffer = endBuffer.scaled(buffer.getWidth(), buffer.getHeight());
            }
            // An animated mask is rewound to its first frame and set not to loop, so it plays once
            // per attach. Its tick then drives the whole transition.
            if(endBuffer instanceof Animation) {
                ((Animation)endBuffer).setPosition(0);
                ((Animation)endBuffer).setLooping(false);
                ((Animation)endBuffer).setFrameDelay(0);
            }
            
            // The buffer holds only the destination. The first component is painted live in draw
            // and the masked buffer is drawn over it.
            paintComponent(canvas, getSecondComponent(), 0, 0);
            canvas.translate(first.getAbsoluteX(), first.getAbsoluteY());
        } else if (mode == TRANSITION_SLIDE || mode == TRANSITION_SLIDE_FADE) {
            // start and max bound the motion in pixels along the slide axis. For two full screens
            // of width 240 the motion runs 0..240.
            int start = 0;
            int max;

            if (direction == 0) {
                max = w;
                // A dialog slides in over only its own width. Example: w=240, container 200, side
                // margin 10 gives start 30 and a motion of 30..240.
                if(second instanceof PopupDialog) {
                    start = (w - asContainer(second).getWidth());
                    if(reversed) {
                        start -= asContainer(second).getStyle().getMargin(second.isRTL(), 1);
                    } else {
                        start -= asContainer(second).getStyle().getMargin(second.isRTL(), 3);
                    }
                } else if(first instanceof PopupDialog) {
                    // A dialog leaving stops once it has moved its container width plus the side
                    // margin, not the whole screen.
                    max = asContainer(first).getWidth();
                    if(reversed) {
                        max += asContainer(first).getStyle().getMargin(first.isRTL(), 1);
                    } else {
                        max += asContainer(first).getStyle().getMargin(first.isRTL(), 3);
                    }

                }
            } else {
                max = h;
                if(second instanceof PopupDialog) {
                    // Vertical start skips the title offset and margins. The soft button container
                    // height is subtracted only when keepChildren is false, because otherwise it
                    // is painted with the dialog.
                    start = (h - asContainer(second).getHeight() - getOffset((PopupDialog) second));
                    if(reversed) {
                        start -= asContainer(second).getStyle().getMargin(false, 2);
                    } else {
                        start -= asContainer(second).getStyle().getMargin(false, 0);
                        start -= ((PopupDialog)second).getDialogStyle().getMargin(false, 0);
                        
                        if(!keepChildren && ((PopupDialog)second).getSoftButtonCount() > 0) {
                            Panel title = ((PopupDialog)second).getSoftButton(0).getParent();
                            if(title != null) {
                                start -= title.getHeight();
                            }
                        }
                    }
                } else if(first instanceof PopupDialog) {
                    // Unlike the incoming case, the soft button container height is always added
                    // here, whatever keepChildren is.
                    max = (asContainer(first).getHeight() + getOffset((PopupDialog) first));
                    if(reversed) {
                        max += asContainer(first).getStyle().getMargin(false, 2);
                    } else {
                        max += asContainer(first).getStyle().getMargin(false, 0);
                        max += ((PopupDialog)first).getDialogStyle().getMargin(false, 0);
                        
                        if(((PopupDialog)first).getSoftButtonCount() > 0) {
                            Panel title = ((PopupDialog)first).getSoftButton(0).getParent();
                            if(title != null) {
                                max += title.getHeight();
                            }
                        }
                    }
                }
            }

            // The motion is created before the buffers are painted but started only at the end.
            // Time spent rendering therefore is not part of the duration.
            frame = createFrame(start, max, duration);

            Canvas canvas = buffer.getCanvas();
            // When the first is a dialog, buffer holds the screen beneath it. The dialog itself
            // moves, drawn live, or from secondBuffer in the buffered mode.
            if (getFirstComponent() instanceof PopupDialog) {
                paintComponent(canvas, getSecondComponent(), 0, 0);

                if (mode == TRANSITION_SLIDE_FADE && !(second instanceof PopupDialog)) {
                    PopupDialog p = (PopupDialog) first;
                    // Sized to the dialog container plus the title offset, matching what
                    // paintPanel draws.
                    secondBuffer = createBuffer(asContainer((StatusEvent) p).getWidth(), asContainer((StatusEvent) p).getHeight() + getOffset(p));
                    paintPanel(secondBuffer.getCanvas(), p);
                }
            } else if (getSecondComponent() instanceof PopupDialog) {

                paintComponent(canvas, getFirstComponent(), 0, 0);

                if (mode == TRANSITION_SLIDE_FADE && !(first instanceof PopupDialog)) {
                    PopupDialog p = (PopupDialog) second;
                    secondBuffer = createBuffer(asContainer((StatusEvent) p).getWidth(), p.getContentPane().getParent().getHeight() + getOffset(p));
                    paintPanel(secondBuffer.getCanvas(), p);
                }
            } else {
                // Two plain components: the first is drawn at the buffer origin, and the second
                // gets its own buffer of its own size.
                paintComponent(canvas, first, -first.getAbsoluteX(), -first.getAbsoluteY());
                if (mode == TRANSITION_SLIDE_FADE) {
                    secondBuffer = createBuffer(second.getWidth(), second.getHeight());
                    paintComponent(secondBuffer.getCanvas(), second, -second.getAbsoluteX(), -second.getAbsoluteY());
                }
            }
            frame.start();
        }
    }

    /**
     * Buffers never exceed the display. Example: display 240x320 and component 240x400 give a
     * 240x320 buffer.
     */
    private Bitmap createBuffer(int w, int h) {
        Device i = Device.getInstance();
        return Bitmap.create(Math.min(i.getDisplayWidth(), w),
                Math.min(i.getDisplayHeight(), h));
    }

    /**
     * Creates the motion that drives the transition: the current one when reuseFrame is set,
     * a linear one when caching is enabled and an eased one otherwise.
     *
     * @param from the initial frame we want the transition to start from
     * @param to the final frame we want the transition to end at
     * @param duration the duration of the transition in milliseconds
     * @return the resulting Scroller
     */
    protected Scroller createFrame(int from, int to, int duration) {
        // The existing frame is returned as is, even if null, and from, to and duration are
        // ignored.
        if(reuseFrame) {
            return frame;
        }
        if(cacheEnabled) {
            return Scroller.createLinear(from, to, duration);
        }
        return Scroller.createEased(from, to, duration);
    }

    /**
     * {@inheritDoc}
     */
    public boolean tick() {
        // In image mode the transition lasts as long as the mask image reports ticks, and frame is
        // not consulted.
        if(endBuffer != null) {
            return endBuffer.animate();
        }
        if(frame == null) {
            return false;
        }
        // alpha is read before the finished check. The tick that sees the motion end returns true
        // once more so the final value is drawn, and the next tick returns false.
        alpha = frame.getCurrentValue();
        if(finished) {
            return false;
        }
        if(frame.isFinished() && !finished) {
            finished = true;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void draw(Canvas canvas) {
        // Any paint failure, such as buffers stale after a resize, is printed and swallowed, so a
        // frame may be left partly drawn.
        try {
            switch (mode) {
                case TRANSITION_SLIDE:
                    if(direction == 0) {
                        paintSlide(canvas, alpha, 0);
                    } else {
                        paintSlide(canvas, 0, alpha);
                    }
                    return;
                case TRANSITION_FADE:
                    paintCrossfade(canvas);
                    return;
                case TRANSITION_SLIDE_FADE:
                    if(direction == 0) {
                        paintSlideWithBuffer(canvas, alpha, 0);
                    } else {
                        paintSlideWithBuffer(canvas, 0, alpha);
                    }
                    return;
                case TRANSITION_ANY_DIRECTION:
                    // The mask is rebuilt on every draw from the image's current state, so an
                    // animated mask advances with tick.
                    Object o = endBuffer.createMask();
                    paintComponent(canvas, getFirstComponent(), 0, 0);
                    canvas.drawBitmap(buffer.applyMask(o), 0, 0);
                    break;
            }
        } catch(Throwable t) {
            System.out.println("An exception occurred during transition paint this might be valid in case of a resize in the middle of a transition");
            t.printStackTrace();
        }
    }

    private void paintCrossfade(Canvas canvas) {
        // Draws nothing when onAttached prepared no buffer, for example because the component had
        // no size.
        if (pixelBuffer != null || secondBuffer != null) {
            StatusEvent c1 = getFirstComponent();
            int w = c1.getWidth();
            int h = c1.getHeight();

            // clamp the motion value to a valid alpha
            int a = alpha;
            if (a > 255) {
                a = 255;
            } else if (a < 0) {
                a = 0;
            }

            if (secondBuffer != null) {
                StatusEvent c2 = getSecondComponent();
                int x2 = c2.getAbsoluteX();
                int y2 = c2.getAbsoluteY();

                // draw the second buffer over the first one
                canvas.drawBitmap(buffer, x2, y2);
                canvas.setAlpha(a);
                canvas.drawBitmap(secondBuffer, x2, y2);
                canvas.setAlpha(255);
            } else {

                // write the alpha into every pixel of the destination
                a <<= 24;

                // Requires pixelBuffer to hold at least w*h pixels, so the component size must
                // still match the one seen in onAttached.
                int total = w * h;
                int[] buff = pixelBuffer.getPixels();
                for (int i = 0; i < total; i++) {
                    buff[i] = (buff[i] & 0x00ffffff) | a;
                }

                StatusEvent c2 = getSecondComponent();
                int x = c2.getAbsoluteX(), y = c2.getAbsoluteY();
                canvas.drawBitmap(buffer, x, y);
                canvas.drawRGBImage(pixelBuffer, x, y);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearComponents(){
        // endBuffer is the mask image itself and stays, so a later resolve passes it on.
        super.clearComponents();
        buffer = null;
        pixelBuffer = null;
        secondBuffer = null;
    }
    
    
    private void paintSlide(Canvas g, int d1, int d2) {
        StatusEvent first = getFirstComponent();
        if(first == null) {
            return;
        }
        StatusEvent c2 = getSecondComponent();
        
        // dx and dy are the offset of the incoming component, a full width or height along the
        // slide axis only.
        int dx = first.getWidth();
        int dy = first.getHeight();

        if (direction == 0) {
            dy = 0;
        } else {
            dx = 0;
        }

        // Example, w=240, alpha=60, not reversed: the first is drawn at -60 and the second at 180.
        // Reversed, the first is at 60 and the second at -180.
        if (reversed) {
            dx = -dx;
            dy = -dy;
        } else {
            d1 = -d1;
            d2 = -d2;
        }

        g.setClip(first.getAbsoluteX() + first.getScrollX(), first.getAbsoluteY() + first.getScrollY(),
                first.getWidth(), first.getHeight());
        // The background stays fixed from buffer, and only the dialog moves.
        if(first instanceof PopupDialog) {
            g.drawBitmap(buffer, 0, 0);
            paintComponent(g, first, -d1, -d2);
            return;
        }
        if(c2 instanceof PopupDialog) {
            g.drawBitmap(buffer, 0, 0);
            paintComponent(g, c2, -d1 - dx, -d2 - dy);
            return;
        } else {
            // An attached first component is repainted live with its backgrounds. A detached one
            // comes from the buffer snapshot.
            if(first.getParent() != null) {
                first.paintBackgrounds(g);
                paintComponent(g, first, d1, d2);
            } else {
                g.drawBitmap(buffer, d1, d2);
            }
            paintComponent(g, c2, d1 + dx, d2 + dy);
        }
    }

    private void paintSlideWithBuffer(Canvas g, int d1, int d2) {
        if (secondBuffer != null) {
            StatusEvent c1 = getFirstComponent();
            if(c1 == null) {
                return;
            }
            StatusEvent c2 = getSecondComponent();
            int dx = buffer.getWidth();
            int dy = buffer.getHeight();


            if (direction == 0) {
                dy = 0;
            } else {
                dx = 0;
            }

            if (reversed) {
                dx = -dx;
                dy = -dy;
            } else {
                d1 = -d1;
                d2 = -d2;
            }
            int x1 = d1, x2 = d1 + dx, y1 = d2, y2 = d2 + dy;
            g.setClip(c1.getAbsoluteX() + c1.getScrollX(), c1.getAbsoluteY() + c1.getScrollY(),
                    c1.getWidth(), c1.getHeight());
            if(c1 instanceof PopupDialog) {
                g.drawBitmap(buffer, 0, 0);
                // secondBuffer starts at the container origin, so the offset is made relative to
                // the container position to line up.
                x2 = x1 - asContainer(c1).getX();
                y2 = y1 - asContainer(c1).getY();
                g.drawBitmap(secondBuffer, -x2, -y2);
            } else {
                if(c2 instanceof PopupDialog) {
                    g.drawBitmap(buffer, 0, 0);
                    y2 = y2 - asContainer(c2).getY();
                    x2 = x2 - asContainer(c2).getX();
                    g.drawBitmap(secondBuffer, -x2, -y2);
                } else {
                    g.drawBitmap(buffer, x1, y1);
                    g.drawBitmap(secondBuffer, x2, y2);
                }
            }
        } else {
            paintSlide(g, d1, d2);
        }
    }

    private int getOffset(PopupDialog p) {
        if(PopupDialog.hasTitleArea()) {
            return p.getTitleArea().getHeight();
        }
        return 0;
    }
    
    private void paintPanel(Canvas g, PopupDialog p) {
        Layouter l = p.getStyle().getLayouter();
        // The layouter is cleared for the paint and restored at the end of the method.
        p.getStyle().setLayouter((Layouter) null);
        
        if(PopupDialog.hasTitleArea()) {
            g.translate(-p.getTitleArea().getX(), -p.getTitleArea().getY());
            p.getTitleArea().paintComponent(g, false);
            g.translate(p.getTitleArea().getX(), p.getTitleArea().getY());
        }
        
        g.setClip(0, 0, p.getWidth(), p.getHeight());
        // The extra getOffset shifts the content down below the title area painted just above.
        g.translate(-asContainer((StatusEvent)p).getX(), -asContainer((StatusEvent)p).getY() + getOffset(p));
        asContainer((StatusEvent)p).paintComponent(g, false);
        
        if(keepChildren && p.getSoftButtonCount() > 0) {
            StatusEvent title = p.getSoftButton(0).getParent();
            if(title != null) {
                g.setClip(0, 0, p.getWidth(), p.getHeight());
                title.paintComponent(g, false);
            }
        }
        
        p.getStyle().setLayouter(l);
    }

    private void paintComponent(Canvas g, StatusEvent c, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        
        if (c instanceof PopupDialog) {
            // In fade mode, or for the second of two dialogs, the dialog paints as a whole and x
            // and y are ignored.
            if (mode == TRANSITION_FADE || (getFirstComponent() instanceof PopupDialog && getSecondComponent() instanceof PopupDialog && c == getSecondComponent())) {
                c.paintComponent(g, false);
                return;
            }
            // paint without the style's layouter, it is restored below
            Layouter tempLayout = c.getStyle().getLayouter();
            c.getStyle().setLayouter((Layouter) null);

            g.translate(x, y);
            PopupDialog p = (PopupDialog) c;
            if(PopupDialog.hasTitleArea()) {
                g.setClip(0, 0, c.getWidth(), c.getHeight());
                p.getTitleArea().paintComponent(g, false);
            }
            g.setClip(0, 0, c.getWidth(), c.getHeight());
            asContainer((StatusEvent)p).paintComponent(g, false);
            // The translation is undone first, so the soft button container is painted unshifted.
            g.translate(-x, -y);
            if(keepChildren && p.getSoftButtonCount() > 0) {
                StatusEvent title = p.getSoftButton(0).getParent();
                if(title != null) {
                    g.setClip(0, 0, c.getWidth(), c.getHeight());
                    title.paintComponent(g, false);
                }
            }
            g.setClip(clipX, clipY, clipW, clipH);
            c.getStyle().setLayouter(tempLayout);
        } else {
            g.translate(x, y);
            c.paintComponent(g, false);
            g.translate(-x, -y);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Binding resolve(boolean reverse){
        PageTransition pt = null;
        switch (mode) {
            case TRANSITION_NONE:
                pt = PageTransition.createNone();
                break;
            case TRANSITION_SLIDE:
                // The stored reversed already carries the RTL flip from creation, and the factory
                // flips again. Flipping here cancels that, so the flip is applied exactly once.
                boolean b = reversed;
                if(direction == 0) {
                    // RTL languages change the slide IN/OUT direction in a horizontal slide
                    if(Device.getInstance().getTheme().isRightToLeft()) {
                        b = !b;
                    }
                }
                if (reverse) {
                    pt = PageTransition.createSlideInFull(direction, !b, duration, keepChildren);
                } else {
                    pt = PageTransition.createSlideInFull(direction, b, duration, keepChildren);
                }
                break;
            case TRANSITION_FADE:
                pt = PageTransition.createFade(duration);
                break;
            case TRANSITION_SLIDE_FADE:
                b = reversed;
                if(direction == 0) {
                    // RTL languages change the slide IN/OUT direction in a horizontal slide
                    if(Device.getInstance().getTheme().isRightToLeft()) {
                        b = !b;
                    }
                }
                if (reverse) {
                    pt = PageTransition.createSlideOutFull(direction, !b, duration, keepChildren);
                } else {
                    pt = PageTransition.createSlideOutFull(direction, b, duration, keepChildren);
                }
                break;
            case TRANSITION_ANY_DIRECTION:
                // The new transition shares the same, possibly scaled, image.
                pt = PageTransition.createImageTransition(endBuffer);
                break;
        }
        // Only cacheEnabled is carried over. reuseFrame and buffers start fresh.
        pt.cacheEnabled = cacheEnabled;
        return pt;
    }
}
