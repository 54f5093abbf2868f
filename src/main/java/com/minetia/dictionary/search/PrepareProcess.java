/*
 * Keeps the input, task id and Handler from search, which must run first; startSearch posts a
 * message with what set to the flag and arg1 set to 1 for wildcard, else 0.
 */
package com.minetia.dictionary.search;

import android.os.Handler;
import android.os.Message;

public class PrepareProcess implements IPrepareProcess {
	// 处理输入，决定搜什么
	private String inputString;
	private int taskId;
	private Handler handler;

	@Override
	public void search(String str, int taskId, Handler handler) {
		inputString = str;
		this.taskId = taskId;
		this.handler = handler;
	}

	public void startSearch(int what, boolean wildcard) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = wildcard ? 1 : 0;
		handler.sendMessage(msg);
	}
}
