/*
 * Reports main-thread messages that run past a threshold, using a logging Printer on the main
 * Looper. Each dispatch start (">>>") schedules, on a private thread, a main-thread stack capture
 * at 90% of the threshold and a 5-second ANR check. The matching end ("<<<") reports the captured
 * trace with its duration, or discards it and cancels the capture.
 */
package com.minetia.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import java.util.HashMap;

public class UIBlockChecker {

    public interface CallBack {
        void onBlock(String msg);
    }

    /**
     * The main Looper holds one printer, so a later call replaces an earlier checker's printer.
     */
    public static void check(long timeFilter, CallBack cb) {
        new UIBlockChecker().start(timeFilter, cb);
    }

    private long startTime;
    private long timeFilter;
    private CallBack cb;
    private Handler debugH;
    /**
     * Filled on the background thread and emptied on the main thread, so every access locks it.
     */
    private volatile HashMap<Long, String> map;
    private HashMap<Long, Runnable> runnables;
    private StringBuilder stringBuilder = new StringBuilder();
    private HandlerThread handlerThread = new HandlerThread("DebugUI");

    private UIBlockChecker() {
        handlerThread.start();
        debugH = new Handler(handlerThread.getLooper());
        map = new HashMap<>();
        runnables = new HashMap<>();
    }

    public void start(long timeFilter, CallBack cb) {
        this.cb = cb;
        this.timeFilter = timeFilter;
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String s) {
                if (s.contains(">>>")) {
                    String line = s;
                    startTime = System.currentTimeMillis();
                    final long startTimeRef = startTime;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            stringBuilder.setLength(0);
                            StackTraceElement[] s = Looper.getMainLooper().getThread().getStackTrace();
                            stringBuilder.append(line);
                            for (int i = 0; i < s.length; i++) {
                                if (s[i].toString().contains("com.")) {
                                    stringBuilder.append("\n" + s[i]);
                                }
                            }
                            stringBuilder.append("\n>>>>>>>>>>>>>>>>>>>>>Block<<<<<<<<<<<<<<<<<<<<<\n");
                            synchronized (map) {
                                map.put(startTimeRef, stringBuilder.toString());
                            }
                        }
                    };
                    runnables.put(startTimeRef, runnable);
                    // With timeFilter 100, the capture runs at 90 ms and keeps only frames
                    // containing "com.".
                    debugH.postDelayed(runnable, (long) (timeFilter * 0.9));
                    // Never cancelled; it reports only if the trace is still stored, i.e. the end
                    // line has not been seen yet.
                    debugH.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String trace = removeTrace(startTimeRef);
                            if (trace != null) {
                                if (UIBlockChecker.this.cb != null) {
                                    UIBlockChecker.this.cb.onBlock(trace + " ANR");
                                }
                            }
                        }
                    }, 5000);
                } else if (s.contains("<<<")) {
                    long useTime = System.currentTimeMillis() - startTime;
                    // A 150 ms message with timeFilter 100 is reported with "用时:150ms" appended;
                    // removing the trace keeps the ANR check silent.
                    if (useTime > UIBlockChecker.this.timeFilter && cb != null) {
                        runnables.remove(startTime);
                        String trace = removeTrace(startTime);
                        if (trace != null) {
                            cb.onBlock(trace + "用时:" + useTime + "ms");
                        }
                    } else {
                        // Faster messages drop any trace and cancel a capture that has not run
                        // yet.
                        removeTrace(startTime);
                        debugH.removeCallbacks(runnables.remove(startTime));
                    }
                }
            }
        });
    }

    private String removeTrace(long key) {
        synchronized (map) {
            return map.remove(key);
        }
    }

}
