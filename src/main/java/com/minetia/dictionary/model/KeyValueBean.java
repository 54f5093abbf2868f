/*
 * Wraps a single HashMap of string keys to string values. The constructor and setter store the
 * given reference as is, and the getter returns that same map.
 */
package com.minetia.dictionary.model;

import java.util.HashMap;

public class KeyValueBean {

	private HashMap<String, String> Map;

	public KeyValueBean() {
	}

	public KeyValueBean(HashMap<String, String> Map_) {
		Map = Map_;
	}

	public HashMap<String, String> getMap() {
		return Map;
	}

	public void setMap(HashMap<String, String> Map) {
		this.Map = Map;
	}

}
