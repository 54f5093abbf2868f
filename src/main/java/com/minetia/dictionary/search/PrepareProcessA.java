/*
 * Classifies the trimmed input by its character kinds and posts one flag to the handler, only
 * while the task is still running.
 */
package com.minetia.dictionary.search;

import android.os.Handler;

import com.minetia.dictionary.util.JniClass;

public class PrepareProcessA extends PrepareProcess {
	@Override
	public void search(String str, int taskId, Handler handler) {
		super.search(str, taskId, handler);

		if (TaskManager.getInstance().isTaskRunning(taskId)) {
			String word = str.trim();
			SearchInputInfos inputs = new SearchInputInfos(word);
			prepare(inputs);
		}
	}

	// 把输入准备好，看进行那种查寻，搜索类型
	public void prepare(SearchInputInfos inputInfos) {
		int flag = 0;
		// 没有中文，没有字母
		if (inputInfos.getChCharacterNums() == 0
				&& inputInfos.getLetterNums() == 0) {
			// 包含数字
			if (inputInfos.getNumberNums() > 0) {
				// Input with no Chinese and no letters but at least one digit gets flag 1.
				flag = 1;
				// 通配符
				if (inputInfos.getInterrogationWildcard()
						+ inputInfos.getStarWildcard() > 0) {
					startSearch(flag, true);
				} else {
					startSearch(flag, false);
				}
			}
			// 特殊字符
			else {
				flag = -1;
				startSearch(flag, false);
			}
		}
		// 有中文
		else if (inputInfos.isHaveChinese()) {
			int nums = inputInfos.getChCharacterNums();
			// Up to four Chinese characters, alone or mixed only with ? and * wildcards, give flag
			// 3; e.g. "中国" (2 of 2) is normal, "中?" (1 + 1 of 2) is wildcard, while "中国人民银行" (6)
			// or Chinese mixed with other text gives -2.
			if (nums == inputInfos.length() && nums < 5) {
				flag = 3;
				startSearch(flag, false);
			} else if ((nums + inputInfos.getInterrogationWildcard() + inputInfos
					.getStarWildcard()) == inputInfos.length() && nums < 5) {
				flag = 3;
				startSearch(flag, true);
			} else {
				flag = -2;
				startSearch(flag, false);
			}
		}
		// 全英文
		else {
			// 通配符
			if (inputInfos.getInterrogationWildcard()
					+ inputInfos.getStarWildcard() > 0) {
				// Letters with wildcards go to flag 2 unless JniClass.isNotPinyin rejects the
				// input, which gives -1 with the wildcard bit set.
				if (JniClass.isNotPinyin(inputInfos.getInputString())) {
					flag = -1;
					startSearch(flag, true);
				} else {
					flag = 2;
					startSearch(flag, true);
				}
			} else {
				flag = 0;
				startSearch(flag, false);
			}
		}
	}
}
