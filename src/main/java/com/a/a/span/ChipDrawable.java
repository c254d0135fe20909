/*
 * Adds drawing and bounds to ChipData for chips of either span kind.
 */
package com.a.a.span;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface ChipDrawable extends ChipData {

	public void drawChip(Canvas canvas);

	public Rect getBounds2();

}
