// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.view;

/** The activity that owns a RenderSurfaceView. */
public interface IRendererListener {
}
