/*
 * Renders a value history into the bitmap it is handed and returns that same bitmap. setValues
 * keeps the list by reference, so drawOn shows any changes made to the list since. Drawing order
 * is background, then the optional grid, then the filled area, then the line on top.
 */
package com.fenteza.sysmon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Draws a history of 0-100 values on a widget bitmap as a line graph, filled under the line. The
 * oldest value is at the left edge and historySize points span the whole width. The style fields
 * that do not depend on user preferences are static and shared by every graph.
 */
public class GraphView {

	public static boolean showGrid = false;
	public static int gridColumns = 10;
	public static int gridRows = 10;
	public static int gridStep = 10;
	public static int backgroundColor = 0;
	public static float lineWidth = 2;

	public int lineColor;
	public int lineBackgroundColor;
	public int historySize = 30;

	private List<Float> values;

	public void setValues(List<Float> values) {
		this.values = values;
	}

	public Bitmap drawOn(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (showGrid) {
			paint.setColor(lineBackgroundColor);
			// Both loops start at 1, so only inner lines are drawn: 10 columns give 9 vertical
			// lines, one at each tenth of the width.
			for (int col = 1; col < gridColumns; col++) {
				float x = width * col / (float) gridColumns;
				canvas.drawLine(x, 0, x, height, paint);
			}
			for (int row = 1; row < gridRows; row++) {
				float y = height * row / (float) gridRows;
				canvas.drawLine(0, y, width, y, paint);
			}
		}
		// With no values, the bitmap keeps just the background and any grid.
		if (values == null || values.isEmpty()) {
			return bitmap;
		}

		// Spacing that makes historySize points span the width: a width of 290 and a size of 30
		// give a step of 10, and the 30th point lands at x 290. The max keeps a size of 1 or less
		// from dividing by zero.
		float step = width / (float) Math.max(historySize - 1, 1);
		Path line = new Path();
		int count = 0;
		for (Float value : values) {
			// Each value is clamped to 0–100 and inverted, because y grows downward: on a height
			// of 100, a value of 75 gives y 25 and a value of 120 gives y 0.
			float percent = Math.max(0, Math.min(100, value));
			float x = count * step;
			float y = height - percent * height / 100f;
			if (count == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
			count++;
		}
		Path fill = new Path(line);
		// The fill path runs from the last point straight down, then along the bottom back to x 0.
		fill.lineTo((count - 1) * step, height);
		fill.lineTo(0, height);
		fill.close();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineBackgroundColor);
		canvas.drawPath(fill, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(lineColor);
		canvas.drawPath(line, paint);
		return bitmap;
	}
}
