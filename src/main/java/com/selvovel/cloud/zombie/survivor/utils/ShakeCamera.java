/*
 * Smooth camera that, while shaking is on, moves its centre by a random offset on each update
 * after the normal smooth movement. shake sets the strength and turns shaking on, and unshake
 * turns it off.
 */
package com.selvovel.cloud.zombie.survivor.utils;

import org.andengine.engine.camera.SmoothCamera;

public class ShakeCamera extends SmoothCamera {

	boolean mShaking = false;
	float mIntensity;

	public ShakeCamera(float pX, float pY, float pWidth, float pHeight,
			float pMaxVelocityX, float pMaxVelocityY,
			float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight, pMaxVelocityX, pMaxVelocityY,
				pMaxZoomFactorChange);
	}

	public void shake(float intensity) {
		mShaking = true;
		mIntensity = intensity;
	}

	public void unshake() {
		mShaking = false;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);

		if (mShaking) {

			int signX = 1;
			int signY = 1;

			if (Math.random() < 0.5)
				signX = -1;
			if (Math.random() < 0.5)
				signY = -1;
			// Each axis moves by a random amount below the intensity in a random direction, for
			// example up to 4 units with intensity 4, set directly without smoothing.
			setCenterDirect((float) (getCenterX() + Math.random() * mIntensity
					* signX), (float) (getCenterY() + Math.random()
					* mIntensity * signY));
		}
	}

}
