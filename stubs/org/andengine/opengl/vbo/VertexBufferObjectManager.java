// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.vbo;

/** Empty holder: no vertex buffers are made. */
public class VertexBufferObjectManager {
}
