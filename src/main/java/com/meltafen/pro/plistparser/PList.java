package com.meltafen.pro.plistparser;

/**
 * A parsed plist document: the value element inside <plist>.
 */
public class PList {

	/**
	 * Null until set. Its getType tells which subclass it is.
	 */
	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	public void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
