// Stand-in for AndEngine (utilities). See README.
package org.andengine.util.adt.pool;

import java.util.ArrayList;

/** Hands out recycled items first, allocating new ones when none is left. */
public abstract class GenericPool<T> {

	private final ArrayList<T> mAvailableItems = new ArrayList<T>();

	protected abstract T onAllocatePoolItem();

	protected void onHandleObtainItem(final T pItem) {
	}

	protected void onHandleRecycleItem(final T pItem) {
	}

	public T obtainPoolItem() {
		final T item;
		if (mAvailableItems.isEmpty()) {
			item = onAllocatePoolItem();
		} else {
			item = mAvailableItems.remove(mAvailableItems.size() - 1);
		}
		onHandleObtainItem(item);
		return item;
	}

	public void recyclePoolItem(final T pItem) {
		onHandleRecycleItem(pItem);
		// A null item is pooled here, whereas AndEngine's pool throws on a null item.
		mAvailableItems.add(pItem);
	}
}
