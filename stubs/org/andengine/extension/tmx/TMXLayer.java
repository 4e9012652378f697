// Stand-in for AndEngine's TMX extension: a map layer as an entity with name and properties, without tiles. See README.
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;

public class TMXLayer extends Entity {

	private final String mName;
	private final TMXProperties<TMXProperty> mTMXLayerProperties = new TMXProperties<TMXProperty>();

	TMXLayer(final String pName) {
		mName = pName;
	}

	public String getName() {
		return mName;
	}

	public TMXProperties<TMXProperty> getTMXLayerProperties() {
		return mTMXLayerProperties;
	}
}
