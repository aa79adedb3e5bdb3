/*
 * Value holder for a destination in the go-to list: a display name and point id, which the click
 * listener reads, plus x, y and z coordinates.
 */
package com.sm.crux.path;

public class PathPoint {
	// ListView item
	int PointId;
	String nombre;
	
	// Evaluation
	public int x;
	public int y;
	public int z;
	
	// Constructor
	public PathPoint(String nombre, int pPointId, int x, int y, int z) {
		this.nombre =nombre;
		PointId = pPointId;
		this.x = x;
		this.y = y;
		this.z = z;
		
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String pNombre) {
		nombre = pNombre;
	}
	
	public int getPointId() {
		return PointId;
	}
	
	public void setPointId(int pPointId) {
		this.PointId = pPointId;
	}
}
