// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Steps through the given tiles, each shown for its duration in milliseconds of engine time.
 * A run that does not loop stops on its last tile.
 */
public class AnimatedSprite extends TiledSprite {

	private long[] mFrameDurations;
	private int[] mFrames;
	private boolean mLoop;
	private boolean mAnimationRunning;
	private int mFrame;
	private long mFrameElapsed;
	private float mLeftoverMilliseconds;

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop) {
		mFrameDurations = pFrameDurations;
		mFrames = pFrames;
		mLoop = pLoop;
		mFrame = 0;
		mFrameElapsed = 0;
		mLeftoverMilliseconds = 0;
		mAnimationRunning = true;
		setCurrentTileIndex(pFrames[0]);
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!mAnimationRunning) {
			return;
		}
		final float milliseconds = pSecondsElapsed * 1000 + mLeftoverMilliseconds;
		mFrameElapsed += (long) milliseconds;
		mLeftoverMilliseconds = milliseconds - (long) milliseconds;
		while (mAnimationRunning && mFrameElapsed >= mFrameDurations[mFrame]) {
			mFrameElapsed -= mFrameDurations[mFrame];
			if (mFrame + 1 < mFrames.length) {
				mFrame++;
			} else if (mLoop) {
				mFrame = 0;
			} else {
				mAnimationRunning = false;
				return;
			}
			setCurrentTileIndex(mFrames[mFrame]);
		}
	}
}
