/*
 * Acts as an uncaught exception handler: it logs the full stack trace under LOG_TAG and then ends
 * the process, without passing the exception to any other handler.
 */
package com.minetia.dictionary.activity;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获未处理异常，杀死进程
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static final String LOG_TAG = "ExceptionHandler";
	private final String LINE_SEPARATOR = "\n";

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		/**
		 * 异常信息
		 */
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		String exceptionMsg = stackTrace.toString();

		Log.e(LOG_TAG, "" + exceptionMsg);

		// kill APP
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
