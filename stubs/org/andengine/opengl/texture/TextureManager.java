// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.texture;

/** Empty holder: textures are never uploaded. */
public class TextureManager {
}
