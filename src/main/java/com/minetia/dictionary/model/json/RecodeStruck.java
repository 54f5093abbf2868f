/*
 * Holds one ResponseParam object through a plain getter and setter pair.
 */
package com.minetia.dictionary.model.json;

public class RecodeStruck {
	private ResponseParam ResponseParam;

	public ResponseParam getResponseParam() {
		return ResponseParam;
	}

	public void setResponseParam(ResponseParam responseParam) {
		ResponseParam = responseParam;
	}
}
