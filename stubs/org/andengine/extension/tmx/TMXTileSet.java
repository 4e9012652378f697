// Stand-in for AndEngine's TMX extension: one tileset of a map; its images are not loaded. See README.
package org.andengine.extension.tmx;

public class TMXTileSet {
}
