// Stand-in for AndEngine's TMX extension: the properties of one map element, in file order. See README.
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXProperties<T extends TMXProperty> extends ArrayList<T> {

	/** True when one entry has both this name and this value. */
	public boolean containsTMXProperty(final String pName, final String pValue) {
		for (final T property : this) {
			if (pName.equals(property.getName()) && pValue.equals(property.getValue())) {
				return true;
			}
		}
		return false;
	}
}
