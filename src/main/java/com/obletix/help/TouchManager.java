package com.obletix.help;

import android.view.MotionEvent;

/**
 * Keeps the current and previous position of up to maxPoints fingers, so a caller can move a
 * sticker by one finger's delta and scale and turn it by the vector between two fingers.
 * Positions come in the caller's own coordinates (CaptionPanel passes bitmap pixels).
 */
public class TouchManager {

	/**
	 * One touch event with the positions of its first two fingers; x2/y2 are 0 with one finger.
	 */
	public static class StickerMotionEvent {
		public MotionEvent motionEvent;
		private final float[] x;
		private final float[] y;

		private StickerMotionEvent(float x1, float y1, float x2, float y2, MotionEvent motionEvent) {
			this.x = new float[] {x1, x2};
			this.y = new float[] {y1, y2};
			this.motionEvent = motionEvent;
		}
	}

	private final int maxPoints;
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;
	private final int[] pointerIds;

	public TouchManager(int maxPoints) {
		this.maxPoints = Math.min(maxPoints, 2);
		points = new Vector2D[this.maxPoints];
		previousPoints = new Vector2D[this.maxPoints];
		pointerIds = new int[this.maxPoints];
	}

	public StickerMotionEvent newStickerMotionEvent(float x1, float y1, float x2, float y2, MotionEvent motionEvent) {
		return new StickerMotionEvent(x1, y1, x2, y2, motionEvent);
	}

	/**
	 * Takes the finger positions of the event. Fingers that are lifted are forgotten; a finger
	 * that is new in its place starts with no movement.
	 */
	public void update(StickerMotionEvent stickerMotionEvent) {
		MotionEvent event = stickerMotionEvent.motionEvent;
		int action = event.getActionMasked();
		boolean isUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		int pointerCount = Math.min(event.getPointerCount(), maxPoints);

		for (int i = 0; i < maxPoints; i++) {
			if (!isUp && i < pointerCount) {
				Vector2D point = new Vector2D(stickerMotionEvent.x[i], stickerMotionEvent.y[i]);
				int pointerId = event.getPointerId(i);
				boolean isSameFinger = points[i] != null && pointerIds[i] == pointerId;
				previousPoints[i] = isSameFinger ? points[i] : point;
				points[i] = point;
				pointerIds[i] = pointerId;
			} else {
				previousPoints[i] = null;
				points[i] = null;
			}
		}
	}

	public int getPressCount() {
		int count = 0;
		for (Vector2D point : points) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * How far finger i moved with the last event.
	 */
	public Vector2D moveDelta(int i) {
		if (points[i] == null || previousPoints[i] == null) {
			return new Vector2D();
		}
		return new Vector2D(points[i].getX() - previousPoints[i].getX(), points[i].getY() - previousPoints[i].getY());
	}

	/**
	 * From finger i to finger j, now.
	 */
	public Vector2D getVector(int i, int j) {
		return new Vector2D(points[j].getX() - points[i].getX(), points[j].getY() - points[i].getY());
	}

	/**
	 * From finger i to finger j, before the last event.
	 */
	public Vector2D getPreviousVector(int i, int j) {
		return new Vector2D(previousPoints[j].getX() - previousPoints[i].getX(), previousPoints[j].getY() - previousPoints[i].getY());
	}
}
