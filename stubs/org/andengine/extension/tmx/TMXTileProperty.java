// Stand-in for AndEngine's TMX extension: a tile property, named by the tile listener; layers carry no tiles, so none is made. See README.
package org.andengine.extension.tmx;

public class TMXTileProperty extends TMXProperty {

	public TMXTileProperty(final String pName, final String pValue) {
		super(pName, pValue);
	}
}
