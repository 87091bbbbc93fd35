/*
 * Stands in for the ringdroid waveform view, which no Maven repository serves. This is a small
 * working replacement written from its caller (RecordActivity): it draws a SoundFile's frame
 * gains as vertical lines, shades the selection and the playback position, keeps zoom levels
 * and converts between pixels, time and frames, and reports touches to its listener.
 */
package com.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ringdroid.soundfile.SoundFile;

public class WaveformView extends View {

    /** Told of touches and drawing; positions are view x coordinates in pixels. */
    public interface WaveformListener {
        void waveformTouchStart(float x);    // touch down

        void waveformTouchMove(float x);     // touch moved

        void waveformTouchEnd();             // touch up

        void waveformFling(float velocityX); // fling

        void waveformDraw();                 // drawn

        void waveformZoomIn();               // pinched outwards: zoom in asked

        void waveformZoomOut();              // pinched inwards: zoom out asked
    }

    /** Pixels per waveform frame at each zoom level, from the widest view to the closest. */
    private static final double[] ZOOM_LEVELS = {1 / 16.0, 1 / 8.0, 1 / 4.0, 1 / 2.0, 1, 2, 4};

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private SoundFile soundFile;
    private WaveformListener listener;
    private double[] normalizedGains;
    private int zoomLevel;
    private float density = 1f;
    private boolean initialized;
    private int selectionStart;
    private int selectionEnd;
    private int offset;
    private int playbackPos = -1;
    private boolean flung;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        unselectedPaint.setColor(Color.rgb(0x60, 0x60, 0x60));
        playedPaint.setColor(Color.rgb(0xff, 0xb7, 0x4d));
        playbackPaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flung = true;
                if (listener != null) {
                    listener.waveformFling(velocityX);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float span;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                span = detector.getCurrentSpan();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                float ratio = detector.getCurrentSpan() / Math.max(1f, span);
                if (listener != null && ratio > 1.3f) {
                    listener.waveformZoomIn();
                } else if (listener != null && ratio < 0.7f) {
                    listener.waveformZoomOut();
                }
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        initialized = false;
    }

    /**
     * Prepares the gains for drawing at the given display density and picks the closest zoom
     * level at which the whole sound still fits the view's width.
     */
    public void recomputeHeights(float density) {
        this.density = density;
        int[] gains = soundFile.getFrameGains();
        int loudest = 1;
        for (int gain : gains) {
            loudest = Math.max(loudest, gain);
        }
        normalizedGains = new double[gains.length];
        for (int i = 0; i < gains.length; i++) {
            normalizedGains[i] = gains[i] / (double) loudest;
        }
        int width = getMeasuredWidth();
        zoomLevel = 0;
        while (zoomLevel + 1 < ZOOM_LEVELS.length
                && gains.length * ZOOM_LEVELS[zoomLevel + 1] <= (width > 0 ? width : gains.length)) {
            zoomLevel++;
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The last pixel position at the current zoom (0 before a sound is set up). */
    public int maxPos() {
        return normalizedGains == null ? 0 : (int) Math.ceil(normalizedGains.length * ZOOM_LEVELS[zoomLevel]);
    }

    private double pixelsPerSecond() {
        return soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame() * ZOOM_LEVELS[zoomLevel];
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public int millisecsToPixels(int ms) {
        return (int) (ms / 1000.0 * pixelsPerSecond() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / pixelsPerSecond();
    }

    /** Seconds to SoundFile frames. */
    public int secondsToFrames(double seconds) {
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    /** Sets the selection and the scroll offset, all in pixels. */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** Zooms in one level, keeping the selection and the view's centre on the same sound. */
    public void zoomIn() {
        if (zoomLevel + 1 < ZOOM_LEVELS.length) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    /** Zooms out one level. */
    public void zoomOut() {
        if (zoomLevel > 0) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    private void setZoomLevel(int level) {
        double ratio = ZOOM_LEVELS[level] / ZOOM_LEVELS[zoomLevel];
        int half = getMeasuredWidth() / 2;
        zoomLevel = level;
        selectionStart = (int) (selectionStart * ratio + 0.5);
        selectionEnd = Math.min(maxPos(), (int) (selectionEnd * ratio + 0.5));
        offset = Math.max(0, (int) ((offset + half) * ratio + 0.5) - half);
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /** The playback position in pixels, or -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        gestureDetector.onTouchEvent(event);
        if (listener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                if (!flung) {
                    listener.waveformTouchEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float middle = height / 2f;
        float maxHalf = middle - 2 * density;
        double scale = ZOOM_LEVELS[zoomLevel];
        int last = maxPos();
        for (int x = 0; x < width; x++) {
            int pos = offset + x;
            if (pos >= last) {
                break;
            }
            // A pixel covers 1/scale frames when zoomed out; the loudest of them is drawn.
            int from = (int) (pos / scale);
            int to = Math.max(from + 1, Math.min(normalizedGains.length, (int) ((pos + 1) / scale)));
            double gain = 0;
            for (int frame = from; frame < to && frame < normalizedGains.length; frame++) {
                gain = Math.max(gain, normalizedGains[frame]);
            }
            float half = Math.max(density / 2, (float) (gain * maxHalf));
            Paint paint;
            if (pos < selectionStart || pos >= selectionEnd) {
                paint = unselectedPaint;
            } else if (playbackPos >= 0 && pos < playbackPos) {
                paint = playedPaint;
            } else {
                paint = selectedPaint;
            }
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
        float startX = selectionStart - offset;
        float endX = selectionEnd - offset;
        canvas.drawLine(startX, 0, startX, height, borderPaint);
        canvas.drawLine(endX, 0, endX, height, borderPaint);
        if (playbackPos >= 0) {
            float playX = playbackPos - offset;
            canvas.drawLine(playX, 0, playX, height, playbackPaint);
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
