// Stand-in for AndEngine's Box2D extension: hands out libGDX vectors. See README.
package org.andengine.extension.physics.box2d.util;

import com.badlogic.gdx.math.Vector2;

public class Vector2Pool {

	/** A new vector each time: nothing is shared, so a recycled vector is never handed out again. */
	public static Vector2 obtain(final float pX, final float pY) {
		return new Vector2(pX, pY);
	}

	/**
	 * Drops the vector; AndEngine's pool reuses it.
	 */
	public static void recycle(final Vector2 pVector2) {
	}
}
