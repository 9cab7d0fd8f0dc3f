/**
 * Implements a 1D physical scroller. This class provides a set of animation controls
 * used to create the continuous smooth motions for scrolling, pinching and pulling.
 * In this case, this scrolling happens in pixel values.
 */
public class Scroller {

    /**
     * Controls the scroller animation mode: 0 linear, 1 eased, 2 accelerated.
     */
    int mode;
    private int startValue;
    private int endValue;
    private int duration;
    private long startTime;

    /**
     * The initial velocity for the animation. It is only valid for accelerated motion.
     */
    private float initialVelocity;

    /**
     * Represents a constant for calculating the deceleration when using accelerated motion.
     */
    private float deceleration;

    /**
     * Returns the current scrolling value for this scroller.
     */
    private int current;

    /**
     * Returns if this scroller was paused at a specific point in time.
     */
    private long pausedAt = -1;

    protected Scroller(int start, int end, int timeInMillis ) {
        startValue = start;
        this.endValue = end;
        duration = timeInMillis;
        // Linear and eased runs start at start; the velocity constructor leaves current at 0.
        current = start;
    }

    protected Scroller(int start, float initialVelocity, float deceleration ) {
        startValue = start;
        this.initialVelocity = initialVelocity;
        this.deceleration = deceleration;
        // The run ends when the velocity reaches zero, e.g. 2 px/ms at 0.01 gives 200 ms.
        duration = (int) (Math.abs(initialVelocity) / deceleration);
    }
    
    /**
     * Creates an animated scrolling behavior. The end point defines the place where the animation will
     * finish. The time in milliseconds controls the total duration of the animation.
     * In this case of animation, the motion is the same along the total duration, 
     * the difference between a slower or faster animation will depend on the difference between the end and 
     * start point and the given animation duration.
     * @param startValue Defines the start point that is used when scrolling.
     * This can be the scrollX or scrollY value.
     * @param endValue Defines the end point for the animation.
     * @param duration the time in milliseconds that controls the total duration of the animation.
     * @return a Scroller instance that defines an animation using a linear progression.
     */
    public static Scroller createLinear(int startValue, int endValue, int duration){
        Scroller s = new Scroller(startValue, endValue, duration);
        s.mode = 0;
        return s;
    }

    /**
     * Creates an animated scrolling behavior. The end point defines the place where the animation will
     * finish. The time in milliseconds controls the total duration of the animation.
     * In this case of animation, the scrolling position varies to create an Ease in and Ease out motion type,
     * the difference between a slower or faster animation will depend on the difference between the end and
     * start point and the given animation duration.
     * @param startValue Defines the start point that is used when scrolling.
     * This can be the scrollX or scrollY value.
     * @param endValue Defines the end point for the animation.
     * @param duration the time in milliseconds that controls the total duration of the animation.
     * @return a Scroller instance that defines an eased animation.
     */
    public static Scroller createEased(int startValue, int endValue, int duration){
        Scroller s = new Scroller(startValue, endValue, duration);
        s.mode = 1;
        return s;
    }

    /**
     * Creates an animated scrolling behavior. In this case, the initial start point and the initial velocity 
     * will be used in conjunction with the given deceleration to calculate the animation time; 
     * the scrolled value is clamped at the end point.
     * @param startValue Defines the start point for this scrolling animation, can be the value of scrollX or scrollY.
     * @param endValue Defines the end point for this scrolling animation, can be the value of scrollX or scrollY.
     * @param initialVelocity Defines the initial velocity for this animation scrolling animation. 
     * @param deceleration Represents the deceleration that is used to calculate the duration of the animation.
     * @return a Scroller instance that defines an accelerated animation.
     */
    public static Scroller createAccelerated(int startValue, int endValue, float initialVelocity, float deceleration ){
        Scroller s = new Scroller(startValue, initialVelocity, deceleration);
        s.endValue = endValue;
        s.mode = 2;
        return s;
    }

    /**
     * Starts the scrolling animation.
     */
    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns the elapsed value of the scrolling since start.
     * @return Returns the elapsed time since the scroller started.
     */
    public long getElapsed() {
        // While paused the elapsed time is fixed at the pause time.
        if (pausedAt < 0) {
            return System.currentTimeMillis() - startTime;
        } else {
            return pausedAt;
        }
    }

    /**
     * Forces the scroller to stop at a specific point in the time coordinates.
     * @param timeInMillis
     */
    public void stopAt( long timeInMillis ) {
        this.pausedAt = timeInMillis;
        // Stopping at the end value resets current to start, so the scroller does not count as
        // finished.
        if (current == this.endValue) {
            current = this.startValue;
        }
    }

    /**
     * Sets the start time of the scroller. 
     * @param timeInMillis Defines the time in milliseconds 
     * that will be used with the current system time to define a scrolling velocity.
     */
    public void setStartTime(long timeInMillis) {
        this.startTime = timeInMillis;
    }

    /**
     * Indicates if this scroller has finished.
     * @return <code>TRUE</code> if the scroller is already finished.
     */
    public boolean isFinished() {
        if(pausedAt < 0) {
            // Finished once the duration has passed or the last value equals the end value.
            return getElapsed() > duration || endValue == current;
        } else {
            return getElapsed() > duration || endValue == current;
        }
    }

    /**
     * Computes the current scrolling value. This value will change following an eased 
     * motion towards the defined end value.
     * @return The final current scrolling value.
     */
    private int computeEased(){
        if(isFinished()){
            return endValue;
        }

        // scrolling has not yet reached its stop point.
        float newTime = duration;
        // When paused, startTime is taken off both times so they are measured from the same base.
        float currentTime = (int)getElapsed();

        if(pausedAt > -1){
            currentTime = currentTime - (float)startTime;
            newTime = newTime - (float)startTime;
        }
        float elapsedTime = Math.min(currentTime,newTime);

        // Accelerates over the first half and decelerates over the second, covering the full
        // distance; e.g. 100 px in 1000 ms gives 50 px at 500 ms.
        int newDuration = Math.abs(endValue - startValue);
        float halfDuration = newTime / 2.0f;
        float alpha =  ( newDuration )  / ( halfDuration * halfDuration );

        int newValue;
        if( startValue < endValue ){
            if ( elapsedTime > halfDuration ){
                newValue = startValue + (int)(alpha * ( -( halfDuration * halfDuration )  +
                    2.0f * halfDuration * elapsedTime - (( elapsedTime * elapsedTime )/ 2.0f)));

            } else {
                newValue = startValue + (int) (alpha * elapsedTime * elapsedTime / 2.0f);
            }
        } else {
            // For a downward run time is mirrored and measured back from the end value.
            elapsedTime = newTime - elapsedTime;
            if ( elapsedTime > halfDuration ){
                newValue = endValue + (int)(alpha * ( -( halfDuration * halfDuration )  +
                    2.0f * halfDuration * elapsedTime - (( elapsedTime * elapsedTime )/ 2.0f)));

            } else {
                newValue = endValue + (int)(alpha * elapsedTime * elapsedTime / 2.0f);
            }
        }

        return newValue;
    }

    /**
     * Returns the current scroll value at a given moment in the animation.
     * @return int newValue that represents the current scroll value.
     */
    public int getCurrentValue() {
        if (pausedAt > -1){
            // While paused, a start time still ahead of the pause keeps the start value.
            if ( startTime > getElapsed() ) {
                return startValue;
            }
        }

        switch (mode) {
            case 1:
                current = computeEased();
                break;
            case 2:
                current = computeAccelerated();
                break;
            default:
                current = computeLinear();
                break;
        }

        return current;
    }

    /**
     * Computes the current scrolling value. This value will change following a linear motion towards the defined end value.
     * @return The final current scrolling value.
     */
    private int computeLinear() {
        if (isFinished()) {
            return endValue;
        }

        // scrolling has not yet reached its stop point.
        float newTime = duration;
        float currentTime = (int) getElapsed();

        if (pausedAt > -1) {
            currentTime = currentTime - (float) startTime;
            newTime = newTime - (float) startTime;
        }

        int newDuration = endValue - startValue;
        // Moves in proportion to time and is clamped at the end; 0 to 100 over 1000 ms gives 30 at
        // 300 ms.
        int newValue = (int) (startValue + ((currentTime / newTime) * newDuration));

        if (endValue < startValue) {
            return Math.max(endValue, newValue);
        } else {
            return Math.min(endValue, newValue);
        }
    }
    
    /**
     * Computes the accelerated scrolling value. If the initial velocity is a negative value, 
     * then the scroller will calculate this as a negative velocity, the same for the deceleration.
     * @return The final accelerated scrolling value.
     */
    private int computeAccelerated(){
        int timeInMillis = (int) Math.min(getElapsed(), duration);
        // Distance is v*t - d*t*t/2 using the speed's magnitude, then the sign of the velocity is
        // put back.
        int posX = (int) (Math.abs(initialVelocity) * timeInMillis  - ( deceleration * ((float) timeInMillis * timeInMillis / 2.0f)));
        if ( initialVelocity < 0 ) {
            posX = posX * -1;
        }
        posX = posX + startValue;
        // Clamped at the end value, which it may reach before the duration is over.
        if (endValue > startValue){
            return Math.min(posX, endValue);
        } else {
            return Math.max(posX, endValue);
        }
    }

    /** A linear run from low to high over the given time. */
    public static Scroller once(int low, int high, int duration) {
        return createLinear(low, high, duration);
    }

    /** An eased run from low to high over the given time. */
    public static Scroller repeating(int low, int high, int duration) {
        return createEased(low, high, duration);
    }

    /** Fixes the run at the given time; Long.MAX_VALUE keeps it at its end value. */
    public void setTime(long time) {
        stopAt(time);
    }

    public long getTime() {
        return getElapsed();
    }

    /** Moves the run to the given elapsed time. */
    public void advance(int elapsed) {
        stopAt(elapsed);
    }

    public int getValue() {
        return getCurrentValue();
    }

    public boolean isDone() {
        return isFinished();
    }

    public int getOffset() {
        return getCurrentValue();
    }
}
