/*
 * Looks up a long Chinese input piece by piece on a background thread. The runnable segments the
 * input, merges runs of non-Chinese pieces, then sends each piece to searchSingle, searchDouble or
 * searchMdbg, which append matches to the shared resultList; unmatched pieces become UndiscernWord
 * rows. putFirstData pushes partial results during the loop, and putOtherData pushes the final
 * list and marks the search finished.
 */
package com.minetia.dictionary.search;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.ThreadWrap;

import java.util.ArrayList;
import java.util.List;

public class LongSearchAlgorithmImp implements ILongSearchAlgorithm {
	/**
	 * The first %s is the table name; the piece fills both others, matching either the sc or the
	 * tc column.
	 */
	private String sql = "SELECT * FROM %s WHERE sc='%s' OR tc='%s'";

	private String inputString;
	private int taskId;

	/**
	 * Only ever appended to, so each push hands over all rows found so far.
	 */
	private ArrayList<CharacterBaseInfo> resultList = new ArrayList<CharacterBaseInfo>();

	public ThreadWrap longSearchThread = new ThreadWrap(new Runnable() {
		@Override
		public void run() {
			List<String> list = DicApplication.searchDataManager
					.jcsegChinese(inputString);
			DicApplication.searchDataManager.clearFile();

			int count = 0;
			// 合并处理结果，把连续的乱码的字符串合并为一个字符串处理
			List<String> mergerList = mergerWordList(list);
			for (String str : mergerList) {
				// count is 1-based: partial pushes run after the 5th piece, then after every 30th,
				// only while pieces remain; 40 pieces push after 5 and 30, while 5 or 30 pieces
				// get only the final push.
				count++;
				// One all-Chinese character tries the single table, two try the double table;
				// longer pieces, or misses on either table, fall back to tb_mdbg, so a 4-character
				// idiom goes straight there.
				int nums = str.length();

				// 乱码或是英文直接加入结果
				if (SearchUtil.getChineseNums(str) < nums) {
					addUndiscern(str);
				} else {
					boolean s = false;
					boolean d = false;
					// 字 单字
					if (nums == 1) {
						s = searchSingle(str);
					}
					// 词 双字
					if (nums == 2) {
						d = searchDouble(str);
					}

					// 词 中嵌套搜索
					boolean m = false;
					if (nums > 2 || (nums == 1 && !s) || (nums == 2 && !d)) {
						m = searchMdbg(str);
					}
					// 都不是按乱码显示
					if (!s && !d && !m) {
						addUndiscern(str);
					}
				}

				// step by step
				if (count == 5 && count < mergerList.size()) {
					putFirstData();
				} else if (count % 30 == 0 && count < mergerList.size()) {
					putFirstData();
				}
			}

			// 全部查完
			putOtherData();
		}
	});

	@Override
	public void searchSentence(String str, int taskId) {
		inputString = str;
		this.taskId = taskId;
		longSearchThread.start();
	}

	// 合并处理结果，把连续的乱码的字符串合并为一个字符串处理
	public List<String> mergerWordList(List<String> list) {
		// Chinese pieces pass through; each run of non-Chinese pieces is replaced by the raw input
		// slice between its neighbouring Chinese pieces, with start marking the offset just past
		// the last Chinese piece. Example: input "ab中国cd", pieces ["ab","中国","cd"]: "中国" adds
		// slice 0..2 "ab" then itself and sets start to 4; after the loop the slice from 4 adds
		// "cd".
		List<String> list2 = new ArrayList<String>();
		boolean flag = false;
		int start = 0;
		for (int i = 0; list != null && i < list.size(); i++) {
			String word = list.get(i);
			if (SearchUtil.getChineseNums(word) < word.length()) {
				flag = true;
			} else {
				if (flag) {
					// substring throws when indexOf returns -1, and the catch then leaves that run
					// out.
					try {
						list2.add(inputString.substring(start,
								inputString.indexOf(word, start)));
					} catch (Exception e) {
					}
					flag = false;
				}
				list2.add(word);
				start = inputString.indexOf(word, start) + word.length();
			}
		}

		// A trailing non-Chinese run takes the rest of the input from start.
		if (flag) {
			try {
				list2.add(inputString.substring(start));
			} catch (Exception e) {
			}
		}
		return list2;
	}

	// step by step 前面数据先返回界面
	public void putFirstData() {
		// Does nothing once the task stops running; otherwise the data is set and announced under
		// the data manager's lock, which the finally releases.
		if (TaskManager.getInstance().isTaskRunning(taskId)) {
			DicApplication.searchDataManager.lock();
			try {
				if (resultList != null && resultList.size() > 0) {
					DicApplication.searchDataManager.setOtherData(resultList);
					DicApplication.searchDataManager.setHasResult(true);
				} else {
					DicApplication.searchDataManager.setHasResult(false);
				}

				DicApplication.searchDataManager.notifiUI();
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		}
	}

	// 最后数据返回界面
	public void putOtherData() {
		if (TaskManager.getInstance().isTaskRunning(taskId)) {
			DicApplication.searchDataManager.lock();
			try {
				if (resultList != null && resultList.size() > 0) {
					DicApplication.searchDataManager.setOtherData(resultList);
					DicApplication.searchDataManager.setHasResult(true);
				} else {
					DicApplication.searchDataManager.setHasResult(false);
				}

				DicApplication.searchDataManager.setFinishSearchAllTable(true);
				DicApplication.searchDataManager.notifiUI();
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		}
	}

	// 单字
	public boolean searchSingle(String inputsc) {
		// 转义单引号，防止拼接SQL出错
		String escaped = inputsc.replace("'", "''");
		// A null or empty list reports a miss, letting the caller try the next table.
		ArrayList<? extends CharacterBaseInfo> singleList = DicApplication.getDbManager()
				.getAll(
						String.format(sql, "tb_single_characters", escaped,
								escaped), SingleCharacters.class);

		if (singleList == null || singleList.size() == 0) {
			return false;
		}

		resultList.addAll(singleList);
		return true;
	}

	// 短词
	public boolean searchDouble(String inputsc) {
		// 转义单引号，防止拼接SQL出错
		String escaped = inputsc.replace("'", "''");
		ArrayList<? extends CharacterBaseInfo> doubleList = DicApplication
				.getDbManager().getAll(
						String.format(sql, "tb_double_characters", escaped,
								escaped), DoubleCharacters.class);
		if (doubleList == null || doubleList.size() == 0) {
			return false;
		}

		resultList.addAll(doubleList);
		return true;
	}

	// 长词、成语
	public boolean searchMdbg(String inputsc) {
		// 转义单引号，防止拼接SQL出错
		String escaped = inputsc.replace("'", "''");
		ArrayList<? extends CharacterBaseInfo> mdbgList = DicApplication.getDbManager()
				.getAll(String.format(sql, "tb_mdbg", escaped, escaped),
						MdbgCharacters.class);
		if (mdbgList == null || mdbgList.size() == 0) {
			return false;
		}

		resultList.addAll(mdbgList);
		return true;
	}

	// 乱码或是英文直接加入
	public void addUndiscern(String word) {
		// sc and tc both hold the raw text, so unmatched text keeps its place among the dictionary
		// rows.
		UndiscernWord wordL = new UndiscernWord();
		wordL.setSc(word);
		wordL.setTc(word);
		wordL.setPinyinNum("");
		wordL.setPinyinTone("");
		wordL.setDefinition("");
		resultList.add(wordL);
	}
}
