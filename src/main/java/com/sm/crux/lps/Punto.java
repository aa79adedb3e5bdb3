/*
 * A reference point with a name, an id, a beacon-marked flag, the set of Red records seen there,
 * x/y/z coordinates and a zone radius. CruxLPSManager matches PointId against the current zone and
 * broadcasts x, y and z.
 */
package com.sm.crux.lps;

import java.util.HashSet;

public class Punto {
	String nombre;
	int PointId;
	boolean IsBeaconMarked;
	HashSet<Red> redes;
	
	public int x;
	public int y;
	public int z;
	public int ZoneRadius;

	/**
	 * pIsBeaconMarked is unboxed into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public Punto(String nombre, int pPointId, Boolean pIsBeaconMarked, HashSet<Red> redes, int x, int y, int z,int pZoneRadius) {
		this.nombre = nombre;
		this.PointId = pPointId;
		this.IsBeaconMarked = pIsBeaconMarked;
		this.redes = redes;
		this.x = x;
		this.y = y;
		this.z = z;
		this.ZoneRadius = pZoneRadius;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String pNombre) {
		this.nombre = pNombre;
	}

	public int getPointId() {
		return PointId;
	}

	public void setPointId(int pPointId) {
		this.PointId = pPointId;
	}

	public HashSet<Red> getRedes() {
		return redes;
	}

	public void setRedes(HashSet<Red> redes) {
		this.redes = redes;
	}
	
	public boolean IsBeaconMarked(){
		return this.IsBeaconMarked;
	}
	
	public void setBeaconMarked(boolean pBeaconMarked){
		IsBeaconMarked = pBeaconMarked;
	}
	

}
