/*
 * Stands in for the ringdroid marker view, which no Maven repository serves. This is a small
 * working replacement written from its caller (RecordActivity): a focusable image that reports
 * drags, focus, the left/right keys (with a step that grows while a key is held) and enter to its
 * listener.
 */
package com.ringdroid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {

    /** Told of the marker's touches and keys; touch positions are raw screen x coordinates. */
    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);  // touch down

        void markerTouchMove(MarkerView marker, float x);   // touch moved

        void markerTouchEnd(MarkerView marker);             // touch up

        void markerFocus(MarkerView marker);                // focus gained

        void markerLeft(MarkerView marker, int step);       // left key

        void markerRight(MarkerView marker, int step);      // right key

        void markerEnter(MarkerView marker);                // enter key
    }

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && listener != null) {
            listener.markerFocus(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null) {
            // One pixel per press, more the longer the key is held.
            int step = 1 + Math.min(event.getRepeatCount(), 30) / 3;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.markerLeft(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.markerRight(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    listener.markerEnter(this);
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
