// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.engine;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * While started, ticks every mTickMilliseconds on the main looper. A tick, with that interval as
 * the elapsed time, runs the runOnUpdateThread queue, the engine's update handlers, the scene
 * (its update handlers, then its children), then the camera and its HUD.
 */
public class Engine {

	public static class EngineLock extends ReentrantLock {
	}

	private final EngineOptions mEngineOptions;
	protected long mTickMilliseconds = 1000 / 60;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final EngineLock mEngineLock = new EngineLock();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private Scene mScene;
	private Vibrator mVibrator;
	private boolean mRunning;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, mTickMilliseconds);
			onTickUpdate(mTickMilliseconds / 1000f);
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
		mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mHandler.postDelayed(mTick, mTickMilliseconds);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public boolean isRunning() {
		return mRunning;
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public EngineLock getEngineLock() {
		return mEngineLock;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public SoundManager getSoundManager() {
		if (mSoundManager == null) {
			throw new IllegalStateException("Sound is not enabled in the EngineOptions.");
		}
		return mSoundManager;
	}

	public MusicManager getMusicManager() {
		if (mMusicManager == null) {
			throw new IllegalStateException("Music is not enabled in the EngineOptions.");
		}
		return mMusicManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	/** Always queued: runs at the start of the next tick, even when called during a tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	public void enableVibrator(final Context pContext) {
		mVibrator = (Vibrator) pContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrate(final long pMilliseconds) {
		// Calling this before enableVibrator throws NullPointerException here, while AndEngine
		// throws IllegalStateException asking for the vibrator to be enabled first.
		mVibrator.vibrate(pMilliseconds);
	}

	/** A touch in camera coordinates goes to the HUD's touch areas while the engine runs. */
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final HUD hud = getCamera().getHUD();
		// The scene itself never gets the touch in this stub, unlike AndEngine, which offers it to
		// the scene after the HUD declines it.
		return mRunning && hud != null && hud.onSceneTouchEvent(pTouchEvent);
	}

	protected void onTickUpdate(final float pSecondsElapsed) {
		mEngineLock.lock();
		try {
			final Runnable[] runnables = mUpdateThreadRunnables.toArray(new Runnable[mUpdateThreadRunnables.size()]);
			mUpdateThreadRunnables.clear();
			for (final Runnable runnable : runnables) {
				runnable.run();
			}
			for (final IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[mUpdateHandlers.size()])) {
				handler.onUpdate(pSecondsElapsed);
			}
			if (mScene != null) {
				mScene.onUpdate(pSecondsElapsed);
			}
			final Camera camera = getCamera();
			camera.onUpdate(pSecondsElapsed);
			if (camera.getHUD() != null) {
				camera.getHUD().onUpdate(pSecondsElapsed);
			}
		} finally {
			mEngineLock.unlock();
		}
	}
}
