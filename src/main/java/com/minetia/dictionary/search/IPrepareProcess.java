/*
 * Contract for preparing input text and reporting the chosen search through a Handler.
 */
package com.minetia.dictionary.search;

import android.os.Handler;

public interface IPrepareProcess {
	// 处理输入，准备搜索
	public void search(String str, int taskId, Handler handler);
}
