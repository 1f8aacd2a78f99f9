/*
 * Wraps an ArrayList of values and marks itself ARRAY when built; get throws for an index outside
 * 0 to size() - 1.
 */
package com.meltafen.pro.plistparser;

import java.util.ArrayList;

/**
 * Represents a PList array, in document order.
 */
public class Array extends PListObject {

	private static final long serialVersionUID = 1L;
	private ArrayList<PListObject> list = new ArrayList<PListObject>();

	public Array() {
		this.setType(PListObjectType.ARRAY);
	}

	public int size() {
		return list.size();
	}

	public PListObject get(int index) {
		return list.get(index);
	}

	public void add(PListObject o) {
		list.add(o);
	}
}
