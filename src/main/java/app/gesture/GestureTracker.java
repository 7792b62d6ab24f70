/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a listener. onTouchEvent
 * passes each event first to a ScaleGestureDetector, whose inner listener reports the scale
 * factor, the focus point and how far the focus moved since the previous scale step. The same
 * event then goes to handleTouchEvent, which follows one active pointer. A drag starts only once
 * that pointer has moved at least the touch slop; from then on each move reports its delta and
 * feeds a VelocityTracker. On release during a drag, the velocity decides whether a fling is
 * reported.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class GestureTracker {
    private final ScaleGestureDetector scaleDetector;
    private GestureListener listener;

    private float lastX;
    private float lastY;
    /**
     * Stays INVALID_POINTER_ID outside a touch sequence; the index below is recomputed from it
     * after every event.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;
    private final float minFlingVelocity;
    private final float touchSlop;
    /**
     * Obtained on ACTION_DOWN and recycled then nulled on ACTION_UP or ACTION_CANCEL, so the null
     * checks cover moves that arrive without a prior down.
     */
    private VelocityTracker velocityTracker;
    private boolean dragging;

    /**
     * If reading by the stored index throws, for example when findPointerIndex returned -1 for an
     * unknown id, this falls back to the first pointer.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    GestureTracker(Context context, GestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            // Reset in onScaleBegin, so the first onScale reports focus movement relative to where
            // the pinch began.
            private float lastFocusX;
            private float lastFocusY = 0.0F;

            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false marks the event unhandled, so the detector keeps accumulating
                // instead of rebasing the factor on an unusable value.
                if ((Float.isNaN(scaleFactor)) || (Float.isInfinite(scaleFactor))) {
                    return false;
                }

                // Example: if the focus moves from (100, 200) to (110, 195), the listener gets a
                // focus delta of 10, -5. A negative factor is skipped but still returns true.
                if (scaleFactor >= 0.0F) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY(), detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                    lastFocusX = detector.getFocusX();
                    lastFocusY = detector.getFocusY();
                }
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();


                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    private boolean handleTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking with 0xFF drops the pointer-index bits, so ACTION_POINTER_UP matches whichever
        // pointer lifted.
        switch (action & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = PointerUtils.getPointerIndex(event.getAction());
                int pointerId = event.getPointerId(pointerIndex);
                // When the tracked pointer lifts, tracking moves to pointer 0, or to pointer 1 if
                // pointer 0 lifted. Resetting lastX and lastY stops the next drag delta from
                // jumping to the new pointer's position.
                if (pointerId == activePointerId) {
                    int i = 0;
                    if (pointerIndex == 0) i = 1;
                    activePointerId = event.getPointerId(i);
                    lastX = event.getX(i);
                    lastY = event.getY(i);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                float x = getActiveX(event);
                float y = getActiveY(event);
                float dx = x - lastX;
                float dy = y - lastY;

                // lastX and lastY stay fixed until dragging starts, so the distance counts from
                // the down point. With a slop of 16, a move of (9, 12) gives 15 and no drag; (12,
                // 16) gives 20, and the full 12, 16 is reported.
                if (!dragging) {
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    dragging = (distance >= touchSlop);
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    // Besides the down event, only moves made while dragging reach the tracker.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:

                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // computeCurrentVelocity(1000) yields pixels per second. A fling fires when either
                // axis reaches the minimum. Velocities are negated and paired with the release
                // position. dragging is not cleared here, so isDragging stays true until the next
                // ACTION_DOWN.
                if ((dragging) && (velocityTracker != null)) {
                    lastX = getActiveX(event);
                    lastY = getActiveY(event);
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(xVelocity), Math.abs(yVelocity)) >= minFlingVelocity) {
                        listener.onFling(lastX, lastY, -xVelocity, -yVelocity);
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Once the id is invalid after an up or cancel, this looks up pointer id 0 instead.
        activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * The scale detector sees every event before drag handling does. An IllegalArgumentException
     * from either is swallowed, and the event is still reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            scaleDetector.onTouchEvent(event);
            return handleTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return true;
    }
}
