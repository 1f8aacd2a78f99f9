/*
 * Keeps a HashMap from key to value and marks itself DICT when built; putting a key again replaces
 * its earlier value.
 */
package com.meltafen.pro.plistparser;

import java.util.HashMap;

/**
 * Represents a PList dict. A missing key gives null.
 */
public class Dict extends PListObject {

	private static final long serialVersionUID = 1L;
	private HashMap<String, PListObject> configMap = new HashMap<String, PListObject>();

	public Dict() {
		this.setType(PListObjectType.DICT);
	}

	public void putConfig(String key, PListObject value) {
		configMap.put(key, value);
	}

	public PListObject getConfigurationObject(String key) {
		return configMap.get(key);
	}

	/**
	 * The typed getters cast without checking, so a key that holds another kind of value throws
	 * ClassCastException.
	 */
	public Array getConfigurationArray(String key) {
		return (Array) configMap.get(key);
	}

	public PListString getConfiguration(String key) {
		return (PListString) configMap.get(key);
	}
}
