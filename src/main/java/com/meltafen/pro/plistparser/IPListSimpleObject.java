package com.meltafen.pro.plistparser;

/**
 * A plist value that wraps one Java value of type E.
 */
public interface IPListSimpleObject<E> {

	E getValue();

	/**
	 * A String argument always picks setValue(String), even when E is String.
	 */
	void setValue(E val);

	/**
	 * Sets the value from the element's text.
	 */
	void setValue(String val);
}
