// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.font;

/** Empty holder: fonts are never uploaded. */
public class FontManager {
}
