/*
 * Tracks the two pointer ids that form the turn: ACTION_DOWN sets the first, the next
 * ACTION_POINTER_DOWN sets the second and records the start angle, and each ACTION_MOVE compares
 * the current line angle with that start. Lifting either finger ends the turn, and up or cancel
 * clears both ids. A third finger while two are down is ignored.
 */
package com.bramerel.collage.musically.grid.collage;

import android.view.MotionEvent;

/**
 * Detects a two-finger turn. Fed every touch event; while two pointers are down, each move reports
 * onRotate with getAngle() = how far the line between them has turned since the second finger went
 * down, in degrees within (-180, 180]. A clockwise turn on screen gives a negative angle, so
 * postRotate(-angle) turns a picture with the fingers.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;

    public interface OnRotationListener {
        void onRotate(RotationGestureDetector detector);
    }

    private final OnRotationListener listener;
    /**
     * INVALID_POINTER_ID marks an empty slot, and moves report only while both slots are set.
     */
    private int firstId = INVALID_POINTER_ID, secondId = INVALID_POINTER_ID;
    private float startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger is taken; the start angle is the line's angle at that
                // moment, and the reported angle restarts at 0.
                if (firstId != INVALID_POINTER_ID && secondId == INVALID_POINTER_ID) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != INVALID_POINTER_ID && secondId != INVALID_POINTER_ID) {
                    // The result is start minus current, so with y growing downwards a clockwise
                    // turn, which raises the line angle, comes out negative.
                    float turned = startAngle - lineAngle(event);
                    // Java's % keeps the sign, which leaves a value in (-360, 360), and the next
                    // two steps fold it into (-180, 180]. Example: a start of 170 and a current
                    // angle of -170 give 340, which becomes -20.
                    turned %= 360f;
                    if (turned > 180f) turned -= 360f;
                    if (turned <= -180f) turned += 360f;
                    angle = turned;
                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one of the two ends the turn; the finger left down may start a new one.
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstId) {
                    // The finger still down becomes the first, so a new second finger starts a
                    // fresh turn from there.
                    firstId = secondId;
                    secondId = INVALID_POINTER_ID;
                } else if (id == secondId) {
                    secondId = INVALID_POINTER_ID;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = INVALID_POINTER_ID;
                secondId = INVALID_POINTER_ID;
                break;
        }
        // Returns true for every event, whether or not a turn is under way.
        return true;
    }

    /** Angle in degrees of the line from the second pointer to the first, in screen coordinates. */
    private float lineAngle(MotionEvent event) {
        int i1 = event.findPointerIndex(firstId), i2 = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(i1) - event.getY(i2), event.getX(i1) - event.getX(i2)));
    }
}
