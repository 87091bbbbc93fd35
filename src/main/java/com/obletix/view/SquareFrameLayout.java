/*
 * A frame layout whose measured height always equals its measured width, whatever height its
 * parent offers.
 */
package com.obletix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final double squareSize = 1.0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * squareSize);
        // The height is the width times squareSize, made EXACTLY: a 320px width spec gives a 320px
        // exact height spec, while the width spec is passed on unchanged.
        int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeight);
    }
}
