// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.engine.camera.hud;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

/**
 * A scene fixed to the camera: its coordinates are camera coordinates.
 */
public class HUD extends Scene {

	private Camera mCamera;

	public void setCamera(final Camera pCamera) {
		mCamera = pCamera;
	}
}
