/*
 * Immutable index and kind id, set once by the constructor and only read through the two getters.
 */
package com.selvovel.cloud.zombie.survivor.entities;

/**
 * Body user data: the entity's index in its list and its kind id (0 player, 1 zombie, 2 citizen,
 * 4 wall or water, 5 bullet, 6 weapon, 7 antidote, 8 evacuation area, 10 to 13 players in multi).
 */
public class EntitiesData {

	private final int index;
	private final int id;

	public EntitiesData(int index, int id) {
		this.index = index;
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public int getId() {
		return id;
	}
}
