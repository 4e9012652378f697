// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.util.debug.Debug;

/** Counts frames and, every second of engine time, logs their average rate through onLogFPS. */
public class FPSLogger implements IUpdateHandler {

	private static final float INTERVAL_SECONDS = 1;

	protected int mFrames;
	protected float mSecondsElapsed;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mFrames++;
		mSecondsElapsed += pSecondsElapsed;
		if (mSecondsElapsed >= INTERVAL_SECONDS) {
			onLogFPS();
			reset();
		}
	}

	@Override
	public void reset() {
		mFrames = 0;
		mSecondsElapsed = 0;
	}

	protected void onLogFPS() {
		// Logs only the average; AndEngine's FPSLogger also logs the shortest and longest frame.
		Debug.d(String.format("FPS: %.2f", mFrames / mSecondsElapsed));
	}
}
