package com.meltafen.pro.plistparser;

import java.io.Serializable;

/**
 * A value read from a plist. Used as is for <true/> and <false/>, which carry only their type.
 */
public class PListObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setType runs. Array and Dict set it in their constructors.
	 */
	private PListObjectType type;

	public PListObjectType getType() {
		return type;
	}

	public void setType(PListObjectType type) {
		this.type = type;
	}
}
