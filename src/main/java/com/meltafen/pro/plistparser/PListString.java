package com.meltafen.pro.plistparser;

/**
 * Represents a PList string (also used for integer, real and data elements, kept as their text).
 */
public class PListString extends PListObject implements IPListSimpleObject<String> {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setValue is called; the handler sets it from the element's text without trimming,
	 * so surrounding whitespace is kept.
	 */
	private String value;

	public PListString() {
		this.setType(PListObjectType.STRING);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String val) {
		this.value = val;
	}
}
