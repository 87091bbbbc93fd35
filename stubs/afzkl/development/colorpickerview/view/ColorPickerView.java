// Small working replacement for the afzkl colour picker view
// (afzkl.development.colorpickerview.view.ColorPickerView), written from its callers: a
// hue/saturation/value picker. A square on the left picks saturation (left to right) and value
// (top to bottom) for the current hue, a bar on the right picks the hue, and an optional bar below
// picks the alpha. Touching or dragging in one of them picks, and every pick is reported to the
// OnColorChangedListener.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int TARGET_NONE = 0;
    private static final int TARGET_SV = 1;
    private static final int TARGET_HUE = 2;
    private static final int TARGET_ALPHA = 3;

    private static final int BORDER_COLOR = 0xFF6E6E6E;

    private final float density;
    private final float hueBarWidth;
    private final float alphaBarHeight;
    private final float spacing;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();

    private Shader valueShader;
    private Shader svShader;
    private float svShaderHue = -1f;
    private Shader hueShader;

    // The picked colour as hue (0..360), saturation and value (0..1) and alpha (0..255).
    private float hue = 0f;
    private float sat = 0f;
    private float val = 0f;
    private int alpha = 255;

    private boolean alphaSliderVisible = false;
    private int touchTarget = TARGET_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        hueBarWidth = 30 * density;
        alphaBarHeight = 20 * density;
        spacing = 10 * density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    /**
     * Shows the given colour; with callback true the listener hears it too. A grey has no hue of
     * its own, so the hue bar stays where it was.
     */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // In this stub, a grey or black colour leaves the hue as it was, and alpha is forced to
        // 255 while the alpha bar is hidden. The library's setColor takes both hue and alpha from
        // the colour as given.
        if (hsv[1] > 0f && hsv[2] > 0f) {
            hue = hsv[0];
        }
        sat = hsv[1];
        val = hsv[2];
        alpha = alphaSliderVisible ? Color.alpha(color) : 255;
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    /** Without the alpha bar every picked colour is opaque. */
    public void setAlphaSliderVisible(boolean visible) {
        if (alphaSliderVisible != visible) {
            alphaSliderVisible = visible;
            if (!visible) {
                alpha = 255;
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        float extraW = spacing + hueBarWidth;
        float extraH = alphaSliderVisible ? spacing + alphaBarHeight : 0f;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        float fromWidth = MeasureSpec.getSize(widthMeasureSpec) - padH - extraW;
        float fromHeight = MeasureSpec.getSize(heightMeasureSpec) - padV - extraH;

        // The square takes as much room as the tighter of the two sides allows.
        float side;
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            side = 200 * density;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            side = fromHeight;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            side = fromWidth;
        } else {
            side = Math.min(fromWidth, fromHeight);
        }
        side = Math.max(side, 0f);

        int width = (int) (side + extraW) + padH;
        int height = (int) (side + extraH) + padV;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        valueShader = null;
        svShader = null;
        hueShader = null;
    }

    /** Places the square, the hue bar and the alpha bar inside the padding. */
    private void layoutAreas() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float extraH = alphaSliderVisible ? spacing + alphaBarHeight : 0f;

        float side = Math.max(0f, Math.min(right - left - spacing - hueBarWidth, bottom - top - extraH));
        svRect.set(left, top, left + side, top + side);
        hueRect.set(svRect.right + spacing, top, svRect.right + spacing + hueBarWidth, top + side);
        if (alphaSliderVisible) {
            alphaRect.set(left, svRect.bottom + spacing, hueRect.right, svRect.bottom + spacing + alphaBarHeight);
        } else {
            alphaRect.setEmpty();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutAreas();
        if (svRect.width() <= 0) {
            return;
        }
        drawSvSquare(canvas);
        drawHueBar(canvas);
        if (alphaSliderVisible) {
            drawAlphaBar(canvas);
        }
    }

    private void drawFrame(Canvas canvas, RectF area) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BORDER_COLOR);
        canvas.drawRect(area.left - density, area.top - density, area.right + density, area.bottom + density, paint);
    }

    private void drawSvSquare(Canvas canvas) {
        drawFrame(canvas, svRect);
        if (valueShader == null) {
            valueShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom,
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        if (svShader == null || svShaderHue != hue) {
            int pureHue = Color.HSVToColor(new float[]{hue, 1f, 1f});
            Shader satShader = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top,
                    Color.WHITE, pureHue, Shader.TileMode.CLAMP);
            svShader = new ComposeShader(valueShader, satShader, PorterDuff.Mode.MULTIPLY);
            svShaderHue = hue;
        }
        paint.setShader(svShader);
        canvas.drawRect(svRect, paint);
        paint.setShader(null);

        float x = svRect.left + sat * svRect.width();
        float y = svRect.top + (1f - val) * svRect.height();
        float radius = 6 * density;
        trackerPaint.setColor(0xFF1C1C1C);
        canvas.drawCircle(x, y, radius + density, trackerPaint);
        trackerPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(x, y, radius, trackerPaint);
    }

    private void drawHueBar(Canvas canvas) {
        drawFrame(canvas, hueRect);
        if (hueShader == null) {
            // Top is hue 360 (red), running down through the spectrum to hue 0 (red) at the bottom.
            int[] colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
            }
            hueShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                    colors, null, Shader.TileMode.CLAMP);
        }
        paint.setShader(hueShader);
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        float y = hueRect.top + (1f - hue / 360f) * hueRect.height();
        drawBarTracker(canvas, hueRect.left - 2 * density, y - 2 * density, hueRect.right + 2 * density, y + 2 * density);
    }

    private void drawAlphaBar(Canvas canvas) {
        drawFrame(canvas, alphaRect);
        ColorPanelView.drawCheckerboard(canvas, alphaRect, paint, 5 * density);
        int opaque = Color.HSVToColor(new float[]{hue, sat, val});
        paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top,
                opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(alphaRect, paint);
        paint.setShader(null);

        float x = alphaRect.left + (alpha / 255f) * alphaRect.width();
        drawBarTracker(canvas, x - 2 * density, alphaRect.top - 2 * density, x + 2 * density, alphaRect.bottom + 2 * density);
    }

    private void drawBarTracker(Canvas canvas, float left, float top, float right, float bottom) {
        trackerPaint.setColor(0xFF1C1C1C);
        canvas.drawRect(left, top, right, bottom, trackerPaint);
        trackerPaint.setColor(0xFFDDDDDD);
        canvas.drawRect(left + density, top + density, right - density, bottom - density, trackerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layoutAreas();
                touchTarget = targetAt(x, y);
                if (touchTarget == TARGET_NONE) {
                    return false;
                }
                // Keep a scrolling parent (the dialog's pager) from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget != TARGET_NONE) {
                    pick(x, y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = touchTarget != TARGET_NONE;
                if (handled) {
                    pick(x, y);
                }
                touchTarget = TARGET_NONE;
                return handled;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The area under a touch, with a little slack around each so the edges are easy to reach. */
    private int targetAt(float x, float y) {
        float slack = spacing / 2;
        if (contains(svRect, x, y, slack)) {
            return TARGET_SV;
        }
        if (contains(hueRect, x, y, slack)) {
            return TARGET_HUE;
        }
        if (alphaSliderVisible && contains(alphaRect, x, y, slack)) {
            return TARGET_ALPHA;
        }
        return TARGET_NONE;
    }

    private static boolean contains(RectF area, float x, float y, float slack) {
        return !area.isEmpty() && x >= area.left - slack && x <= area.right + slack
                && y >= area.top - slack && y <= area.bottom + slack;
    }

    private static float fraction(float position, float start, float length) {
        if (length <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (position - start) / length));
    }

    private void pick(float x, float y) {
        int before = getColor();
        if (touchTarget == TARGET_SV) {
            sat = fraction(x, svRect.left, svRect.width());
            val = 1f - fraction(y, svRect.top, svRect.height());
        } else if (touchTarget == TARGET_HUE) {
            hue = 360f - fraction(y, hueRect.top, hueRect.height()) * 360f;
        } else if (touchTarget == TARGET_ALPHA) {
            alpha = Math.round(fraction(x, alphaRect.left, alphaRect.width()) * 255f);
        }
        invalidate();
        int after = getColor();
        if (after != before && listener != null) {
            listener.onColorChanged(after);
        }
    }
}
