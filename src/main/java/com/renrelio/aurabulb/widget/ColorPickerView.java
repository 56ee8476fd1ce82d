/*
 * Draws a round control: a shaded background disc, a hue ring painted with a sweep gradient, a
 * white marker on the ring, and a central on/off switch bitmap. Each touch is sorted by its
 * distance from the centre into the switch zone, the inner brightness zone or the outer hue ring.
 * Dragging on the ring moves the marker, blends a colour for that angle and writes a colour
 * command through SPPService, limited by time and by angle change. Releasing on the switch writes
 * an on/off command and flips the switch state. The centre and radii are set only in measureWidth,
 * so all geometry depends on measuring running first.
 */
package com.renrelio.aurabulb.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.util.DLog;

public class ColorPickerView extends View {
	public static final String TAG = "octopus.ColorPickerView";
	/**
	 * These bitmaps load in field initializers, which run after the View constructor, so
	 * getResources is already usable.
	 */
	Bitmap lightBmp = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.light_bg_light_circyle_12x)).getBitmap();
	Bitmap buttonBmp = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.light_switch_on2x)).getBitmap();
	Bitmap lightBmpChange = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.light_bg_light_circyle_change)).getBitmap();
	Bitmap buttonBmpDown = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.light_switch_on2xdown)).getBitmap();
	Bitmap buttonBmpChange = ((BitmapDrawable) getResources().getDrawable(
			R.drawable.light_switch3xchage)).getBitmap();
	private Paint colorRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bgPaint;
	Shader shader;
	private int[] mCircleColors;
	/**
	 * r1 is the radius of the ring's centre line, r2 is the outer edge of the brightness zone, and
	 * r3 is the switch radius; all three are set in measureWidth.
	 */
	int r1;
	int r2;
	int r3;
	/**
	 * The marker is placed on the first onDraw because dotx and r1 are still 0 during
	 * construction.
	 */
	boolean first = true;
	boolean isInnerChange = false;
	boolean buttonChange = false;
	int colorPanelWidth = 120;
	int outerCircleWidth = 40;
	int innerPot = 16;
	int outerPot = 20;

	float[] nowPosition = new float[2];
	float[] innerPosition = new float[2];
	int dotx;
	int doty;
	int lightBmpWidth = lightBmp.getWidth();
	int lightBmpHeight = lightBmp.getHeight();
	int buttonBmpWidth = buttonBmp.getWidth();
	int buttonBmpHeight = buttonBmp.getHeight();

	private float mAngle;
	int selectMode = 0;
	private int innerColor;
	private int mColor;
	public static final float PI = (float) Math.PI;
	static final float startAngle = -1.8325958F;
	static final float endAngle = -1.3089967F;
	static final float maxAngle = -1.5882497F;
	static final float minAngle = -1.5533428F;
	static final float stopLeftAngle = -1.6580629F;
	static final float stopRightAngle = -1.48353F;
	static final float stopDeltaAngle = 5f;
	static final float deltaAngle = 15f;
	private float brightness_down_touch_angle;
	private float brightness_down_circle_angle;
	private float brightness_touch_final_angle;
	private int buttonState;
	final static public int SWITCH_STATE_OFF = 3;
	final static public int SWITCH_STATE_ON = 4;
	final static public int SWITCH_STATE_PRESS = 5;
	private float[] brightness_down_touch_point = new float[2];
	private float[] brightness_down_circle_point = new float[2];
	final static public int SELECT_MODE_SWITCH = 0;
	final static public int SELECT_MODE_BRIGHTNESS = 1;
	final static public int SELECT_MODE_COLOR = 2;
	final static public float MIN_ANGLE_DELTA_DARK_LIGHT = (float) (Math.PI / 36);
	static final float finalAngle = -1.5707965F;
	private boolean isLightOn;
	long last_color_time;
	long last_brightness_time;
	private Paint innerWhitePaint;
	private Paint outerPaint;
	private Paint innerBlackPaint;
	float inner_currentAngle_brightness;//内圈亮度的当前角度
	float inner_historyAngle_brightness;//内圈亮度的历史角度
	float outer_currentAngle_color;
	float outer_historyAngle;
	int pointColor;
	final static public int BRIGHTNESS_CIRCLE_LEFT = 6;
	final static public int BRIGHTNESS_CIRCLE_RIGHT = 7;
	final static public int BRIGHTNESS_CIRCLE_NORMAL = 8;
	private int brightness_circle_state;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LinearGradient gradient = new LinearGradient(0, 0, 700, 700,
				0xff000000, 0xff606060, Shader.TileMode.CLAMP);
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setShader(gradient);

		innerWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		innerWhitePaint.setStrokeWidth(4);
		innerWhitePaint.setColor(Color.WHITE);

		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setColor(Color.WHITE);

		mCircleColors = new int[] { Color.RED, Color.MAGENTA, Color.BLUE,
				0xff00FFFF, Color.GREEN, Color.YELLOW, Color.RED };

		bgPaint.setColor(Color.GRAY);
		inner_currentAngle_brightness = -1.5707964F;
		inner_historyAngle_brightness = -1.5707964F;
		isLightOn = true;
		buttonState = SWITCH_STATE_ON;
		// dotx, doty and r2 are still 0 here, so this gives the origin; the first onDraw then
		// overwrites innerPosition.
		innerPosition = computeXY(dotx, doty, r2, stopRightAngle);

		brightness_circle_state = BRIGHTNESS_CIRCLE_RIGHT;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The disc's radius is dotx, so it fills the square view.
		canvas.drawCircle(dotx, doty, dotx, bgPaint);
		// The ring is a stroke colorPanelWidth wide, centred on radius r1.
		canvas.drawCircle(dotx, doty, r1, colorRingPaint);
		// The bitmap is centred on the view by subtracting half its size.
		if (buttonState == SWITCH_STATE_PRESS) {
			canvas.drawBitmap(buttonBmpDown, dotx
					- buttonBmpWidth / 2, doty
					- buttonBmpHeight / 2,
					null);
		} else if (buttonState == SWITCH_STATE_OFF) {
			canvas.drawBitmap(buttonBmp, dotx
					- buttonBmpWidth / 2, doty
					- buttonBmpHeight / 2,
					null);

		} else if (buttonState == SWITCH_STATE_ON) {
			canvas.drawBitmap(buttonBmpChange, dotx
					- buttonBmpWidth / 2, doty
					- buttonBmpHeight / 2,
					null);
		}
		if (first) {
			// For a 500 px view, dotx is 250 and half of (120 + 40) is 80, so x becomes 420, which
			// is dotx + r1; the marker starts at angle 0 on the ring.
			nowPosition[0] = dotx + (dotx - (colorPanelWidth + outerCircleWidth)
					/ 2);
			nowPosition[1] = doty;
			innerPosition[0] = dotx ;
			innerPosition[1] = doty - lightBmpWidth / 2 + innerPot;
			first = false;
		}
		canvas.drawCircle(nowPosition[0], nowPosition[1], outerPot, outerPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int length = calculateLength(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			buttonChange = true;
			// Zones by truncated distance: below r3 is the switch, from r3 up to r2 is brightness,
			// and r2 or more is the colour ring.
			if (length < r3) {
				buttonState = SWITCH_STATE_PRESS;
				invalidate();
				selectMode = SELECT_MODE_SWITCH;
			} else if (length >= r3 && length < r2) {
				// The touch point and the marker's current point are both stored with their angles
				// when a brightness gesture starts.
				brightness_down_touch_point[0] = x;
				brightness_down_touch_point[1] = y;
				brightness_down_touch_angle = getAngle(x, y);
				brightness_down_circle_point[0] = innerPosition[0];
				brightness_down_circle_point[1] = innerPosition[1];
				brightness_down_circle_angle = getAngle(innerPosition[0],
						innerPosition[1]);
				selectMode = SELECT_MODE_BRIGHTNESS;
			} else if (length >= r2) {
				selectMode = SELECT_MODE_COLOR;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(selectMode == SELECT_MODE_COLOR){
				// The marker is kept on the ring by scaling the centre-to-finger vector to length
				// r1.
				nowPosition = computeXY(dotx, doty, r1, x, y);
				mAngle = (float) Math.atan2(y - doty, x - dotx);
				pointColor = calculateColor(mAngle);
				outer_currentAngle_color = mAngle;
				// A colour is sent only if at least 200 ms have passed and the raw angle has
				// changed by at least PI/36 since the last send.
				if(System.currentTimeMillis() - last_color_time >= 200 && Math.abs (outer_currentAngle_color - outer_historyAngle ) >= MIN_ANGLE_DELTA_DARK_LIGHT){
					DLog.i(TAG,"发送蓝牙消息:颜色");
					// Alpha is dropped; channels above 127 become negative bytes with the same bit
					// pattern.
					byte [] color_byte = {(byte)Color.red(pointColor),(byte)Color.green(pointColor),(byte)Color.blue(pointColor)};
					byte [] cmd_data = CmdManager.getSetColorCmd(color_byte);
					SPPService.getInstance().write(cmd_data);
					
					outer_historyAngle = outer_currentAngle_color;
					last_color_time = System.currentTimeMillis();
					
				}
				invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:
			// The switch toggles only if the gesture both started and ended inside the switch.
			if(length < r3 && selectMode == SELECT_MODE_SWITCH) {
				byte [] data = {0};
				byte [] cmd = CmdManager.getOnAndOffCmd(data);
				SPPService.getInstance().write(cmd);
				if (isLightOn) {
					isLightOn = false;
					buttonState = SWITCH_STATE_OFF;
				} else {
					isLightOn = true;
					buttonState = SWITCH_STATE_ON;
				}

			}
			// The state is reset from isLightOn on every release, which also clears the pressed
			// image.
			if(isLightOn){
				buttonState = SWITCH_STATE_ON;
			}else{
				buttonState = SWITCH_STATE_OFF;
			}
			invalidate();
			break;
		default:
			break;
		}
		// Returning true keeps MOVE and UP events coming for this gesture.
		return true;
	}

	private int calculateLength(float x, float y) {
		int length = (int) Math.sqrt((x - dotx) * (x - dotx) + (y - doty)
				* (y - doty));
		return length;
	}

	/**
	 * The angle is mapped to unit in [0,1) and spread over six colour segments. For example, PI/2
	 * gives unit 0.25 and p = 1.5, so i = 1 and it blends MAGENTA and BLUE halfway, giving red
	 * 128, green 0, blue 255.
	 */
	private int calculateColor(float angle) {

		float unit = (float) (angle / (2 * Math.PI));
		if (unit < 0) {
			unit += 1;
		}

		// These guard the ends so that i + 1 never passes the last index.
		if (unit <= 0) {
			mColor = mCircleColors[0];
			return mCircleColors[0];
		}

		if (unit >= 1) {
			mColor = mCircleColors[mCircleColors.length - 1];
			return mCircleColors[mCircleColors.length - 1];
		}

		float p = unit * (mCircleColors.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = mCircleColors[i];
		int c1 = mCircleColors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		mColor = Color.argb(a, r, g, b);
		return Color.argb(a, r, g, b);
	}

	private int ave(int s, int d, float p) {
		// Linear blend from s toward d, rounded to the nearest integer.
		return s + Math.round(p * (d - s));
	}

	public float[] computeXY(float x, float y, float r, float x1, float y1) {
		float[] xy = new float[2];
		float div;
		float length;
		length = (float) Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y));

		// Dividing by length makes a unit vector, which is then scaled to r.
		div = (x1 - x) / length * r;

		xy[0] = div + x;
		div = (y1 - y) / length * r;

		xy[1] = div + y;

		return xy;
	}

	// 极坐标转换为直线坐标 x0 圆心x坐标:y0 圆心y坐标:r 半径:angle 角度(PI制)
	public float[] computeXY(float x0, float y0, float r, float angle) {
		float[] xy = new float[2];
		xy[0] = (float) (r * Math.cos(angle) + x0);
		xy[1] = (float) (r * Math.sin(angle) + y0);
		return xy;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		// The view is made square, using the width for both sides.
		setMeasuredDimension(width, width);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// UNSPECIFIED mode falls back to 500 px.
			result = 500;
		}

		// Measuring also sets the centre, the radii and the ring shader, so the touch and draw
		// code rely on it.
		dotx = result / 2;
		doty = result / 2;

		// With a 500 px result, r1 = 250 - 80 = 170.
		r1 = result / 2 - (colorPanelWidth + outerCircleWidth) / 2;
		// r2 and r3 come from bitmap widths, not from the view size.
		r2 = lightBmp.getWidth() / 2 - innerPot;
		r3 = buttonBmp.getWidth() / 2;

		// The sweep starts at the positive x axis and turns clockwise on screen, the same order
		// calculateColor uses, so the colour under the marker matches the painted ring.
		shader = new SweepGradient(dotx, doty, mCircleColors, null);
		colorRingPaint.setShader(shader);
		colorRingPaint.setStyle(Paint.Style.STROKE);
		colorRingPaint.setStrokeWidth(colorPanelWidth);// 设置画笔宽度
		return result;
	}

	// 将颜色转换为色环上的点
	public void colorToPoint(int color) {
		float[] colors = new float[3];
		Color.colorToHSV(color, colors);
		// HSV hue runs red, yellow, green, the opposite way to the ring, so it is negated. For
		// example, green at 120 gives -2PI/3, and calculateColor maps that back to GREEN.
		float angle = (float) Math.toRadians(-colors[0]);
		nowPosition[0] = (float) (dotx + r1 * Math.cos(angle));
		nowPosition[1] = (float) (doty + r1 * Math.sin(angle));
		invalidate();
	}

	private float colorToAngle(int color) {
		float[] colors = new float[3];
		Color.colorToHSV(color, colors);
		return (float) Math.toRadians(-colors[0]);
	}

	private int getBrightnessByAngle(float angle) {
		// The angle is shifted to [0, 2PI), rotated so 3PI/2 (the top) becomes 0, and scaled to
		// 0..209. For example, angle 0 gives PI/2, so offset is 0.25 and the result is 52.
		if (angle < 0) {
			angle = angle + 2 * PI;
		}
		angle = angle - PI * 3 / 2;
		if (angle < 0) {
			angle = angle + 2 * PI;
		}
		float offset = angle / (2 * PI);
		int brightness = (int) (offset * 210.0f);
		return brightness;
	}

	public float getAngle(float _x, float _y) {
		float dx = _x - dotx;
		float dy = _y - doty;
		// y grows downward, so positive angles lie below the centre.
		return (float) Math.atan2(dy, dx);
	}

	public boolean isInEndArea(float angle) {
		// Both bounds are inclusive.
		if (angle >= startAngle && angle <= endAngle) {
			return true;
		} else {
			return false;
		}
	}

	public static float angleToRadian(float deg) {
		float radian = deg * PI / 180;
		// The result is folded into (-PI, PI]; for example, 270 degrees gives -PI/2.
		if (radian > PI) {
			radian -= PI * 2;
		}
		return radian;
	}

	public static float getInclinedAngle(float mCurrentAngle, float history_angle) {

		// Both angles are moved into [0, 2PI) before subtracting.
		if (mCurrentAngle < 0) {
			mCurrentAngle = mCurrentAngle + 2 * PI;
		}
		if (history_angle < 0) {
			history_angle = history_angle + 2 * PI;
		}

		float inclinedAngle = mCurrentAngle - history_angle;

		// Only a difference above PI is wrapped. For example, 350 degrees against 10 degrees gives
		// -20 degrees.
		if (inclinedAngle > PI) {
			inclinedAngle -= PI * 2;
		}

		return inclinedAngle;
	}

}
