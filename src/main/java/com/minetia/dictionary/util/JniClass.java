/*
 * Exposes two static native functions backed by the JNITest library, which is loaded when the
 * class is initialized.
 */
package com.minetia.dictionary.util;

public class JniClass {
	static { 
	     System.loadLibrary("JNITest"); 
	}
	public static native String[] split(String string);
	public static native boolean isNotPinyin(String str);
}
