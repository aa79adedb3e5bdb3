/*
 * An Android Point extended with a name, a point id, a level and a linked Punto. Equality is
 * decided by point id alone, so two beacons with id 5 at different coordinates compare equal.
 */
package com.sm.crux.lps;

import android.graphics.Point;

/**
 * Represents an Crux point of interest, with a name and position
 */
public class BeaconPoint extends Point {
	private String name;
	private int pointId;
	private int level;
	private Punto punto;

	public BeaconPoint(String name, int x, int y, int pointId, int level, Punto punto) {
		super(x, y);
		this.name = name;
		this.pointId = pointId;
		this.level = level;
		this.punto = punto;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPointId() {
		return pointId;
	}

	public void setPointId(int pointId) {
		this.pointId = pointId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Punto getPunto() {
		return punto;
	}

	public void setPunto(Punto punto) {
		this.punto = punto;
	}

	/**
	 * Any object that is not a BeaconPoint, including null, compares unequal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof BeaconPoint)
			res = ((BeaconPoint) o).pointId == this.pointId;
		return res;
	}


}
