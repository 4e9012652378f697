// Stand-in for android.util.FloatMath, which left Android at API 23: float sqrt, sin and cos. See README.
package android.util;

public class FloatMath {

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}
}
