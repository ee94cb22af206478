/*
 * One row of the city table, with public fields read directly; it is Serializable and Comparable,
 * so a list of cities sorts by id.
 */
package com.galmeto.bang.framework.bean;

import java.io.Serializable;

/**
 * One entry of assets/city.dat: parentId 0 marks a group (province), others belong to it.
 */
public class City implements Serializable, Comparable<City> {
	public int id;
	public int parentId;
	public String name;

	public City(int id, int parentId, String name) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}

	/**
	 * Orders by id.
	 */
	@Override
	public int compareTo(City another) {
		// Compares explicitly instead of subtracting ids, so ids of opposite sign cannot overflow
		// the result.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
