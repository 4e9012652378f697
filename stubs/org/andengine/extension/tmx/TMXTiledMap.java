// Stand-in for AndEngine's TMX extension: what a map file holds, as read by TMXLoader. See README.
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXTiledMap {

	private final ArrayList<TMXTileSet> mTMXTileSets = new ArrayList<TMXTileSet>();
	private final ArrayList<TMXLayer> mTMXLayers = new ArrayList<TMXLayer>();
	private final ArrayList<TMXObjectGroup> mTMXObjectGroups = new ArrayList<TMXObjectGroup>();
	private final TMXProperties<TMXProperty> mTMXTiledMapProperties = new TMXProperties<TMXProperty>();

	public ArrayList<TMXTileSet> getTMXTileSets() {
		return mTMXTileSets;
	}

	public ArrayList<TMXLayer> getTMXLayers() {
		return mTMXLayers;
	}

	public ArrayList<TMXObjectGroup> getTMXObjectGroups() {
		return mTMXObjectGroups;
	}

	public TMXProperties<TMXProperty> getTMXTiledMapProperties() {
		return mTMXTiledMapProperties;
	}
}
