/*
 * Draws a circular progress ring from a 0 to 100 value: a full grey track, a green arc clockwise
 * from the top, and the percentage text centred.
 */
package com.vellaza.ui.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度条: 灰色圆环上按进度(0-100)画出绿色圆弧, 中间显示百分比
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Clamps first, e.g. 130 becomes 100 and -5 becomes 0; postInvalidate allows calls from
		// any thread.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the width but at least 2, and the radius subtracts it so the
		// ring stays inside. For a 120 by 120 view this gives stroke 10 and radius 50.
		float stroke = Math.max(2f, getWidth() / 12f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep is 3.6 degrees per percent, starting at -90, which is the top.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", cx, cy + radius * 0.2f, paint);
	}
}
