package com.minetia.dictionary.search;

import com.minetia.dictionary.DicApplication;

/**
 * How to use：
 * 1、search。
 * 2、cancel current search work.
 */
public class SearchManager {
	/**
	 * Starts at 0, so the first search gets id 1. Ids only grow; each search gets a new one.
	 */
	private int curSearchTaskId;
	private String inputString;
	
	private PrepareThread prepareThread;
	
	private String prepareString="";

	/**
	 * Resets the shared TaskManager singleton, so creating another SearchManager clears state for
	 * all tasks.
	 */
	public SearchManager() {
		TaskManager.getInstance().reset();
	}

	/**
	 * search: cancel the last search task, reset all data which result will
	 * show in UI, add the new search task and start the prepare thread
	 * @param inputString
	 * @return the new search task id
	 */
	public int search(String inputString) {
		//cancel current search task
		cancelCurSearchTask();

		//cancel current prepareThread
		if (prepareThread != null) {
			prepareThread.interrupt();
		}

		//store the search key
		this.inputString = inputString;

		//next search task id
		curSearchTaskId += 1;
		
		//reset all data which result will show in UI
		DicApplication.searchDataManager.reset(curSearchTaskId);
		
		// The task is registered after its data is reset and before the prepare thread starts, so
		// that thread begins with cleared data and a running task.
		addCurSearchTask();

		//start prepareThread
		prepareThread = new PrepareThread(curSearchTaskId, inputString);
		prepareThread.start();

		return curSearchTaskId;
	}

	/**
	 * cancel current search task
	 */
	public void cancelCurSearchTask() {
		// Id 0 means no search has started, so there is nothing to stop.
		if(curSearchTaskId > 0)
			TaskManager.getInstance().stopTask(curSearchTaskId);
	}

	/**
	 * add current search task
	 */
	public void addCurSearchTask() {
		TaskManager.getInstance().addTask(curSearchTaskId);
	}
	
	/**
	 * get current search task id
	 * @return current search task id
	 */
	public int getCurSearchTaskId(){
		return curSearchTaskId;
	}
	
	/**
	 * get current search key
	 * @return current search key
	 */
	public String getCurSearchKey(){
		return inputString;
	}
	
	/**
	 * set the current search key
	 * @param key current search key
	 */
	public void setCurSearchKey(String key){
		inputString = key;
	}
	
	/**
	 * change the search type
	 * @param type search type
	 */
	public void changeSearchType(int type){
		// Has no effect before the first search, while there is no prepare thread.
		if (prepareThread != null) {
			prepareThread.changeSearchType(type);
		}
	}
	
	/**
	 * get current prepare search key
	 * @return
	 */
	public String getCurPrepareKey(){
		return prepareString; 
	}
	
	/**
	 * set curPrepareKey
	 * @param prepareKey
	 */
	public void setCurPrepareKey(String prepareKey) {
		prepareString = prepareKey;
	}

}
