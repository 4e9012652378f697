// Stand-in for AndEngine's TMX extension: a tile, named by the tile listener; layers carry no tiles, so none is made. See README.
package org.andengine.extension.tmx;

public class TMXTile {
}
