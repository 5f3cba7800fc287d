/*
 * Draws the scan overlay and animates it by redrawing itself. Each onDraw paints the mask, border
 * and laser, moves the laser on and schedules a redraw of the frame area 50 ms later, so the sweep
 * runs for as long as the view is drawn.
 */
package com.obdetra.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obdetra.shoubuliaoDK.R;

/**
 * Lies over the camera preview: a mask around a centred square frame, the frame's border and a
 * laser line that sweeps down the frame.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 50L;
	private static final int LASER_STEP = 5;
	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private int laserOffset = 0;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame side is three fifths of the shorter edge, centred: a 480×800 view gives side
		// 288 and a frame from (96,256) to (384,544).
		int side = Math.min(width, height) * 3 / 5;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);

		// The laser stays 4 px inside the border, and its offset wraps modulo side - 8: side 288
		// gives offsets 5, 10 and so on up to 275, then 0. A side of 8 or less would divide by
		// zero, so no laser is drawn.
		if (side > 8) {
			laserOffset = (laserOffset + LASER_STEP) % (side - 8);
			int laserTop = frame.top + 4 + laserOffset;
			paint.setColor(laserColor);
			canvas.drawRect(frame.left + 4, laserTop, frame.right - 4, laserTop + 2, paint);
		}
		// Only the frame area is redrawn, since the mask and border stay the same from one frame
		// to the next.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
