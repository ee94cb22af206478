/*
 * Holds an int array together with URL and tag lists, and a ready flag that both the constructor
 * and setValues set to true.
 */
package com.galmeto.bang.framework.room.bean;

import java.util.ArrayList;

public class RoomBaseBean {

	private ArrayList<String> urls;
	private ArrayList<String> tags;
	private int[] values;
	private boolean ready;


	public RoomBaseBean(int[] values){
		this.ready = true;
		this.urls = new ArrayList<String>();
		this.tags = new ArrayList<String>();
		setValues(values);
	}


	public void setValues(int[] values) {
		// An empty array leaves values unchanged, so a bean built with an empty array returns null
		// from getValues.
		if(values.length == 0){
			return;
		}
		this.values = values;
		this.ready = true;
	}

	public int[] getValues(){return this.values;}

	public ArrayList<String> getUrls(){
		return urls;
	}

	public boolean isReady(){return ready;}
}
