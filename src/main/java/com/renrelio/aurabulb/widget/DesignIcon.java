/*
 * A View subclass whose onDraw adds nothing beyond View's own drawing; it holds one byte-array
 * field.
 */
package com.renrelio.aurabulb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class DesignIcon extends View {
	private byte[] data;
	public DesignIcon(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
