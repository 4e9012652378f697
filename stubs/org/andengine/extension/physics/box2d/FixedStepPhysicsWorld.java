// Stand-in for AndEngine's Box2D extension: steps a real libGDX World at a fixed rate. See README.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class FixedStepPhysicsWorld extends PhysicsWorld {

	/** Time beyond this many steps in one update is dropped, so a long stall does not pile up. */
	private static final int STEPS_PER_UPDATE_MAXIMUM = 10;

	private final float mTimeStep;
	private float mSecondsElapsedAccumulator;

	public FixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep) {
		super(pGravity, pAllowSleep);
		mTimeStep = 1.0f / pStepsPerSecond;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mSecondsElapsedAccumulator = Math.min(mSecondsElapsedAccumulator + pSecondsElapsed, STEPS_PER_UPDATE_MAXIMUM * mTimeStep);
		while (mSecondsElapsedAccumulator >= mTimeStep) {
			step(mTimeStep);
			mSecondsElapsedAccumulator -= mTimeStep;
		}
	}
}
