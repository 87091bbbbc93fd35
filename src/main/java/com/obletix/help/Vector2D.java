package com.obletix.help;

/**
 * A point or a direction in the editor's bitmap space (x right, y down). Angles are in radians and
 * turn the same way as Matrix.postRotate: a positive angle turns clockwise on the screen.
 */
public class Vector2D {
	private float x;
	private float y;

	public Vector2D() {
		this(0f, 0f);
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Vector2D set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * Moves this vector by other, in place.
	 */
	public Vector2D add(Vector2D other) {
		x += other.x;
		y += other.y;
		return this;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The angle that turns a into b, in (-PI, PI].
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}

	public static float getDegreesFromRadians(float radians) {
		return (float) Math.toDegrees(radians);
	}

	/**
	 * The four corners, in order around the rectangle, of a width x height rectangle centred on
	 * center, scaled by scale and turned by rotation (radians). 0-2 and 1-3 are its diagonals.
	 */
	public static Vector2D[] getRectangleEdges(Vector2D center, float width, float height, float scale, float rotation) {
		float cos = (float) Math.cos(rotation);
		float sin = (float) Math.sin(rotation);
		float halfW = width * scale / 2f;
		float halfH = height * scale / 2f;
		float[][] corners = { {-halfW, -halfH}, {halfW, -halfH}, {halfW, halfH}, {-halfW, halfH} };

		Vector2D[] edges = new Vector2D[4];
		for (int i = 0; i < 4; i++) {
			float cx = corners[i][0];
			float cy = corners[i][1];
			edges[i] = new Vector2D(center.x + cx * cos - cy * sin, center.y + cx * sin + cy * cos);
		}
		return edges;
	}
}
