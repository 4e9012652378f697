// Stand-in for AndEngine (audio): keeps volume, looping and playing state, plays no files. See README.
package org.andengine.audio;

public abstract class BaseAudioEntity {

	private float mLeftVolume = 1;
	private float mRightVolume = 1;
	private boolean mLooping;
	private boolean mPlaying;

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void setVolume(final float pVolume) {
		setVolume(pVolume, pVolume);
	}

	public void setVolume(final float pLeftVolume, final float pRightVolume) {
		mLeftVolume = pLeftVolume;
		mRightVolume = pRightVolume;
	}

	/** The mean of the left and right volumes. */
	public float getVolume() {
		return (mLeftVolume + mRightVolume) / 2;
	}

	public boolean isLooping() {
		return mLooping;
	}

	public void setLooping(final boolean pLooping) {
		mLooping = pLooping;
	}
}
