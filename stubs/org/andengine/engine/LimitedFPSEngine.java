// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/** Ticks pFramesPerSecond times a second (every 1000 / pFramesPerSecond ms). */
public class LimitedFPSEngine extends Engine {

	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions);
		mTickMilliseconds = 1000 / pFramesPerSecond;
	}
}
