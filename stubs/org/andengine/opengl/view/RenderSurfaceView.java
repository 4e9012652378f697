// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

/**
 * A plain view in place of the GL surface. It sizes itself by the engine's resolution policy and
 * hands its touches to the engine in camera coordinates: the view's pixels scaled to the camera's
 * width and height (a view of size 0 passes them as they are). Without multi-touch in the engine
 * options only pointer 0 is passed.
 */
public class RenderSurfaceView extends View {

	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		mEngine = pEngine;
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		final int width = MeasureSpec.getSize(pWidthMeasureSpec);
		final int height = MeasureSpec.getSize(pHeightMeasureSpec);
		if (mEngine == null || width == 0 || height == 0) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
			return;
		}
		final int[] size = mEngine.getEngineOptions().getResolutionPolicy().measure(width, height);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		if (mEngine == null) {
			return false;
		}
		final int action;
		switch (pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				action = TouchEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				action = TouchEvent.ACTION_UP;
				break;
			case MotionEvent.ACTION_MOVE:
				action = TouchEvent.ACTION_MOVE;
				break;
			case MotionEvent.ACTION_CANCEL:
				action = TouchEvent.ACTION_CANCEL;
				break;
			default:
				return false;
		}
		// Moves and cancels concern every pointer, the other actions only the one at the action index.
		final boolean allPointers = action == TouchEvent.ACTION_MOVE || action == TouchEvent.ACTION_CANCEL;
		final int first = allPointers ? 0 : pMotionEvent.getActionIndex();
		final int last = allPointers ? pMotionEvent.getPointerCount() - 1 : first;
		final Camera camera = mEngine.getCamera();
		final float scaleX = getWidth() > 0 ? camera.getWidth() / getWidth() : 1;
		final float scaleY = getHeight() > 0 ? camera.getHeight() / getHeight() : 1;
		final boolean multiTouch = mEngine.getEngineOptions().getTouchOptions().needsMultiTouch();
		for (int i = first; i <= last; i++) {
			if (multiTouch || pMotionEvent.getPointerId(i) == 0) {
				mEngine.onTouchEvent(new TouchEvent(action, pMotionEvent.getX(i) * scaleX, pMotionEvent.getY(i) * scaleY));
			}
		}
		return true;
	}
}
