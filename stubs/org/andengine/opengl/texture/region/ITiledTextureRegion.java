// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.texture.region;

/** getWidth and getHeight give the size of one tile. */
public interface ITiledTextureRegion extends ITextureRegion {

	int getTileCount();
}
