/*
 * Draws an account chip: a square-cornered frame ring whose thickness and color depend on the
 * selected state, with a small right-angled triangle at its upper left. initialize builds the
 * three ShapeDrawables once from theme and dimension resources. setColor stores the chip color,
 * paints the triangle with it and repaints. onDraw picks the frame drawable, sizes both shapes to
 * the current padded bounds and draws the frame before the triangle.
 */
package com.onegravity.k10.coreui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.onegravity.k10.free.R;

public class AccountChipView extends View {

    private ShapeDrawable frameDrawable;
    private ShapeDrawable selectedDrawable;
    private ShapeDrawable triangleDrawable;

    /**
     * All eight radii are zero, so the outer and inner edges of both frames have square corners.
     */
    private float[] cornerRadii;
    private float[] outerRadii;
    private RectF frameInset;
    /**
     * With RoundRectShape only the band between the outer rectangle and this inset is filled, so
     * the inset equals the visible frame thickness.
     */
    private RectF selectedInset;
    private Path trianglePath;

    private int color = 0xFFFF0000;
    private int defaultColor = 0xFFE8E8E9;

    private int frameStrength;
    private int selectedFrameStrength;
    private int trianglePadding; // triangle offset from the upper left of the frame

    public AccountChipView(Context context) {
        super(context);
        initialize(context);
    }

    public AccountChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AccountChipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();

        theme.resolveAttribute(R.attr.k10_listChipDefaultColor, typedValue, true);
        defaultColor = typedValue.data;

        frameStrength = (int)resources.getDimension(R.dimen.k10_account_list_frame_strength);
        selectedFrameStrength = (int)resources.getDimension(R.dimen.k10_account_list_frame_strength_selected);
        trianglePadding = (int)resources.getDimension(R.dimen.k10_account_list_triangle_padding);

        cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        outerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

        frameInset = new RectF(frameStrength, frameStrength, frameStrength, frameStrength);
        selectedInset = new RectF(selectedFrameStrength, selectedFrameStrength, selectedFrameStrength, selectedFrameStrength);

        frameDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, frameInset, outerRadii));
        selectedDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, selectedInset, outerRadii));
        // The triangle is defined in a 500 by 500 space along the top and left edges, with its
        // right angle at the origin; PathShape scales it to whatever bounds onDraw sets.
        trianglePath = new Path();
        trianglePath.moveTo(500, 0);
        trianglePath.lineTo(0, 0);
        trianglePath.lineTo(0, 500);
        trianglePath.close();

        triangleDrawable = new ShapeDrawable(new PathShape(trianglePath, 500, 500));
        triangleDrawable.setDither(true);

        // Clears the will-not-draw flag so onDraw is called to render the frame and triangle.
        setWillNotDraw(false);
    }

    public void setColor(int color) {
        this.color = color;
        triangleDrawable.getPaint().setColor(this.color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShapeDrawable shapeDrawable = isSelected() ? selectedDrawable : frameDrawable;

        shapeDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Selected chips show the frame in the account color, unselected ones in the theme's
        // default chip color.
        shapeDrawable.getPaint().setColor(isSelected() ? color : defaultColor);
        shapeDrawable.draw(canvas);

        // render the triangle
        int maxStrength = Math.max(selectedFrameStrength, frameStrength);
        // Using the larger strength keeps the triangle in the same place whether or not the chip
        // is selected. Example: with strengths 2 and 4, padding 3 and a 120 by 90 view without
        // padding, the inset is 7, the patch runs from (7,7) to (113,83), size is min(106,76)/3 =
        // 25, and the triangle spans (7,7) to (32,32).
        int trianglePadding = Math.round(maxStrength + this.trianglePadding);
        Rect trianglePatchRect = shapeDrawable.getBounds();
        trianglePatchRect.inset(trianglePadding, trianglePadding);

        int size = Math.min(trianglePatchRect.width(), trianglePatchRect.height()) / 3;

        triangleDrawable.setBounds(trianglePatchRect.left, trianglePatchRect.top,
                trianglePatchRect.left + size, trianglePatchRect.top + size);
        triangleDrawable.draw(canvas);
    }
}
