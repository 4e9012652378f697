// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.engine.options;

public class TouchOptions {

	private boolean mNeedsMultiTouch;

	public boolean needsMultiTouch() {
		return mNeedsMultiTouch;
	}

	/**
	 * Returns nothing, unlike AndEngine, whose setter returns the options for chaining.
	 */
	public void setNeedsMultiTouch(final boolean pNeedsMultiTouch) {
		mNeedsMultiTouch = pNeedsMultiTouch;
	}
}
