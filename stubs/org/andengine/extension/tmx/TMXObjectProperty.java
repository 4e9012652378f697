// Stand-in for AndEngine's TMX extension: a property of a map object. See README.
package org.andengine.extension.tmx;

public class TMXObjectProperty extends TMXProperty {

	public TMXObjectProperty(final String pName, final String pValue) {
		super(pName, pValue);
	}
}
