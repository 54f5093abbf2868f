/*
 * Contract for searching a whole sentence under a task id.
 */
package com.minetia.dictionary.search;

public interface ILongSearchAlgorithm {
	public void searchSentence(String str, int taskId);
}
