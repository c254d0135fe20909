/*
 * Draws a right triangle filling the top-left half of a square area in a chip color, optionally
 * over a slightly larger white triangle that shows as a border. The path is built once in a 500 by
 * 500 space and scaled to the view's content box at draw time; unless given exact sizes, the view
 * measures as a square whose side follows a height passed in through setPacemakerHeight.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.onegravity.k10.AppStyleables;
import com.onegravity.k10.free.R;

/**
 * A triangular color chip drawn in the top left corner of the view
 */
public class RegularChipView extends View {

    private ShapeDrawable shadowDrawable;
    private ShapeDrawable chipDrawable;
    private Rect bounds;
    private Path chipPath;
    private int pacemakerHeight;
    private boolean hasShadow;
    private float heightRatio;

    public RegularChipView(Context context) {
        super(context);
        init(context, null);
    }

    public RegularChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RegularChipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is set up, and onDraw falls back to the plain View drawing
        // to match.
        if (isInEditMode()) {
            return;
        }

        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.k10_listChipDefaultColor, tv, true);
        int defaultColor = tv.data;

        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleables.ChipStyles.ColorChip);
        // Index 0 is the chip's height as a fraction of the pacemaker height, defaulting to half;
        // index 1 turns on the white shadow.
        heightRatio = ta.getFloat(0, 0.5f);
        hasShadow = ta.getBoolean(1, false);
        ta.recycle();

        float scale = 500;
        chipPath = new Path();
        // Triangle with corners at the top right, top left and bottom left of the 500 unit square;
        // PathShape stretches it to whatever bounds the drawable gets.
        chipPath.moveTo(scale, 0);
        chipPath.lineTo(0, 0);
        chipPath.lineTo(0, scale);
        chipPath.close();

        shadowDrawable = new ShapeDrawable(new PathShape(chipPath, scale, scale));
        shadowDrawable.setDither(true);
        shadowDrawable.getPaint().setColor(0xFFFFFFFF);

        chipDrawable = new ShapeDrawable(new PathShape(chipPath, scale, scale));
        chipDrawable.setDither(true);
        chipDrawable.getPaint().setColor(defaultColor);

        bounds = new Rect();

        setWillNotDraw(false);
    }

    public void setColor(int color) {
        chipDrawable.getPaint().setColor(color);
        invalidate();
    }

    /**
     * Example: a pacemaker height of 40 with the default ratio 0.5 gives 20. No layout is
     * requested here, so the new height applies at the next measure.
     */
    public void setPacemakerHeight(int height) {
        pacemakerHeight = Math.round(height * heightRatio);
    }

    @Override
    protected void onMeasure(int wspec, int hspec) {
        int otw = MeasureSpec.getSize(wspec);
        int ow = MeasureSpec.getMode(wspec);

        int oth = MeasureSpec.getSize(hspec);
        int oh = MeasureSpec.getMode(hspec);

        // A height that is not exact is replaced by the pacemaker height, and a width that is not
        // exact then copies the height, giving a square chip.
        if (oh == MeasureSpec.UNSPECIFIED || oh == MeasureSpec.AT_MOST) {
            oth = pacemakerHeight;
        }

        if (ow == MeasureSpec.UNSPECIFIED || ow == MeasureSpec.AT_MOST) {
            otw = oth;
        }

        setMeasuredDimension(otw, oth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
        } else {
            bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            // The triangle is kept square, using the smaller side of the content box.
            int width = Math.round(Math.min(bounds.width(), bounds.height()));
            if (hasShadow) {
                shadowDrawable.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.top + width);
                shadowDrawable.draw(canvas);
            }
            // The colored chip is drawn 3 pixels smaller than the shadow so a white edge shows
            // along its diagonal; e.g. a 20 pixel box gives a 20 pixel shadow and a 17 pixel chip.
            width -= 3;
            chipDrawable.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.top + width);
            chipDrawable.draw(canvas);
        }
    }
}
