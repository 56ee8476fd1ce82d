/*
 * Adds nothing to the platform Switch; it provides only the constructor used when inflating from
 * layout XML.
 */
package com.renrelio.aurabulb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch.
 */
public class UISwitchButton extends Switch {

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
