/*
 * Keeps the rating-prompt counters in preferences: one call resets install time, bonus and
 * feedback flags and the open count, and the other adds one to the open count.
 */
package com.minetia.dictionary.util;

import android.content.Context;

import com.minetia.dictionary.PreferencesWrapper;

public class RateUtil {
	/**
	 * 初始化评分相关参数，包括安装时间、奖励是否领取、是否反馈、打开次数
	 */
	public static void reSetRateData(Context context) {
		PreferencesWrapper pw = PreferencesWrapper.getInstanse(context);
		pw.setPreferenceLongValue("installTime", System.currentTimeMillis());
		pw.setPreferenceBooleanValue("has_get_rate_bonus", false);
		pw.setPreferenceBooleanValue("pref_has_feedback", false);
		pw.setPreferenceIntValue("openTime", 0);
	}

	/**
	 * 打开时调
	 */
	public static void openTimeAddOne(Context context) {
		PreferencesWrapper pw = PreferencesWrapper.getInstanse(context);
		// Read-then-write, so the count rises by exactly one per call.
		int nowOpenTime = pw.getPreferenceIntValue("openTime");
		pw.setPreferenceIntValue("openTime", nowOpenTime + 1);
	}
}
