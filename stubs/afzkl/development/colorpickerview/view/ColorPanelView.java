// Small working replacement for the colour swatch of the afzkl colour picker
// (afzkl.development.colorpickerview.view.ColorPanelView), written from its callers: a view that
// fills itself with one colour inside a thin frame. Translucent colours show over a checkerboard.
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

    private static final int BORDER_COLOR = 0xFF6E6E6E;

    private final float density;
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private int color = Color.BLACK;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = Math.max(1f, density);
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (rect.width() <= 2 * border || rect.height() <= 2 * border) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BORDER_COLOR);
        canvas.drawRect(rect, paint);
        rect.inset(border, border);
        if (Color.alpha(color) < 255) {
            drawCheckerboard(canvas, rect, paint, 5 * density);
        }
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        if (isPressed()) {
            paint.setColor(0x40FFFFFF);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /** Light and dark grey squares behind a translucent colour; shared with the alpha bar. */
    static void drawCheckerboard(Canvas canvas, RectF area, Paint paint, float square) {
        canvas.save();
        canvas.clipRect(area);
        int row = 0;
        for (float y = area.top; y < area.bottom; y += square, row++) {
            int column = row;
            for (float x = area.left; x < area.right; x += square, column++) {
                paint.setColor((column & 1) == 0 ? 0xFFFFFFFF : 0xFFCBCBCB);
                canvas.drawRect(x, y, x + square, y + square, paint);
            }
        }
        canvas.restore();
    }
}
