// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.engine.options.resolutionpolicy;

/**
 * The render view takes the largest size of this width to height ratio that fits its space.
 */
public class RatioResolutionPolicy {

	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	/** Returns { width, height } for the space offered. */
	public int[] measure(final int pWidth, final int pHeight) {
		if (pWidth > pHeight * mRatio) {
			return new int[] { Math.round(pHeight * mRatio), pHeight };
		}
		return new int[] { pWidth, Math.round(pWidth / mRatio) };
	}
}
