// Stand-in for AndEngine (utilities). See README.
package org.andengine.util.math;

public class MathUtils {

	public static float radToDeg(final float pRadians) {
		return (float) Math.toDegrees(pRadians);
	}

	public static float degToRad(final float pDegrees) {
		return (float) Math.toRadians(pDegrees);
	}
}
