package com.meltafen.pro.plistparser;

/**
 * The plist element a {@link PListObject} was read from.
 */
public enum PListObjectType {
	/**
	 * TRUE and FALSE carry no value; the element name alone is the boolean.
	 */
	DICT, ARRAY, STRING, DATE, TRUE, FALSE
}
