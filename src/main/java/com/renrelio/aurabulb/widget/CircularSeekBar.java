/*
 * Draws a full grey ring, with a yellow arc on top that starts at the top and sweeps progress out
 * of MAX. Touch down and touch up report the start and stop of tracking. Each move turns the
 * finger's angle around the view's centre into a progress value through setProgress, which clamps
 * the value and redraws. A setProgress call from code notifies no listener.
 */
package com.renrelio.aurabulb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring that runs clockwise from the top through progress 0 to MAX, the bulb's brightest level.
 * Dragging along the ring sets the progress and reports it with fromUser true.
 */
public class CircularSeekBar extends View {

	public static final String TAG = "octopus.CircularSeekBar";
	/**
	 * 0xd2 is 210, so each step is about 1.7 degrees of ring.
	 */
	public static final int MAX = 0xd2;
	/**
	 * The oval is inset by a full stroke width, so the stroke, which is centred on the oval's
	 * edge, stays inside the view.
	 */
	private static final float STROKE = 16;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private OnCircularSeekBarChangeListener listener;

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CircularSeekBar seekBar);

		void onStopTrackingTouch(CircularSeekBar seekBar);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(STROKE);
		ringPaint.setColor(Color.DKGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(STROKE);
		progressPaint.setColor(Color.YELLOW);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		// Out-of-range input is clamped: -5 becomes 0 and 300 becomes 210.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is recomputed on each draw, so the ring follows size changes; a view that is
		// not square draws an ellipse.
		oval.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// Angles are in degrees with 0 at three o'clock, so -90 starts the arc at the top.
		// Progress 105 sweeps 360 * 105 / 210 = 180 degrees, down to the bottom.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A press alone changes nothing; progress moves only on ACTION_MOVE.
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Angle clockwise from the top, in [0, 2PI).
			double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
			// atan2 returns values in (-PI, PI], so the left half comes back negative and is
			// shifted by a full turn.
			if (angle < 0) {
				angle += 2 * Math.PI;
			}
			// A touch straight to the right gives PI/2, a quarter turn: 0.25 * 210 = 52.5, which
			// rounds to 53. A touch just left of the top gives nearly 2PI, which rounds to 210.
			setProgress((int) Math.round(angle / (2 * Math.PI) * MAX));
			if (listener != null) {
				listener.onProgressChanged(this, progress, true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// Returning true for every event, including those ignored above, keeps the view receiving
		// the rest of the gesture.
		return true;
	}
}
