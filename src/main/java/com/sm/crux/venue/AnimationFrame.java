/*
 * One venue animation frame; Venue.createAnimation uses span as its duration in milliseconds.
 */
package com.sm.crux.venue;

public class AnimationFrame {
	public  String image;
	public  int span;
	public  int order;

	public AnimationFrame(int order,String image,int span){
		this.order  = order;
		this.image  = image;
		this.span   = span;
	}
}
