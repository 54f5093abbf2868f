/*
 * Maps process type 0 to PrepareProcessA and every other value to PrepareProcessB; it never
 * returns null.
 */
package com.minetia.dictionary.search;

public class PrepareProcessFactory {
	public static IPrepareProcess getProcess(int processType) {
		IPrepareProcess prepare = null;
		switch (processType) {
		case 0:
			prepare = new PrepareProcessA();
			break;
		default:
			prepare = new PrepareProcessB();
			break;
		}
		return prepare;
	}
}
