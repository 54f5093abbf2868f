/*
 * Runs a paged keyword search over three dictionary tables and pushes the rows it gathers into the
 * shared DicApplication.searchDataManager. searchNormal and searchWildCard only record the input,
 * the task id and the push mode. A caller then passes an SQL WHERE fragment to startSearch.
 * startSearch first collects up to three top single-character matches and up to three top
 * two-character matches. It then pages through the single, double and MDBG tables in 100-row pages
 * into arrOtherResult. Per-table finish flags and row offsets are the shared state that ends each
 * loop, and each push to searchDataManager happens under its lock and only while TaskManager
 * reports the task as running.
 */
package com.minetia.dictionary.search;

import android.util.Log;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.util.LogUtil;

import java.util.ArrayList;

public class SearchAlgorithmImp implements ISearchAlgorithm {

	/**
	 * Holds the best single-character matches, capped at three by searchTopSingle; rows left over
	 * from the page that fills it go to arrOtherResult.
	 */
	private ArrayList<SingleCharacters> arrTopChars = new ArrayList<SingleCharacters>();
	/**
	 * Holds the best two-character matches, capped at three by searchTopBigram, with the same
	 * overflow into arrOtherResult.
	 */
	private ArrayList<DoubleCharacters> arrTopBigs = new ArrayList<DoubleCharacters>();
	/**
	 * Holds every other match from all three tables in query order; putOtherData trims it to 200
	 * entries.
	 */
	private ArrayList<CharacterBaseInfo> arrOtherResult = new ArrayList<CharacterBaseInfo>();

	/**
	 * These three counters are row offsets fed into the LIMIT clause of topSql and otherSql, not
	 * row ids, so the next query starts right after the rows already read.
	 */
	private long lastSingleId = 0;
	private long lastDoubleId = 0;
	private long lastMdbgId = 0;
	/**
	 * Checked against TaskManager before every push; once the task is no longer running, a push
	 * sets all three finish flags instead, which ends the loops in startSearch.
	 */
	private int taskId;
	/**
	 * When true, startSearch pushes results after each stage; when false, results only accumulate
	 * until setAutoPutResultFlag(true) pushes them all at once.
	 */
	private boolean autoPutResultFlag;

	/**
	 * 是否搜索单个字的结束标识
	 */
	private boolean finishSearchSingle;
	/**
	 * 是否搜索双字的结束标识
	 */
	private boolean finishSearchDouble;
	/**
	 * 是否搜索MDBG的结束标识
	 */
	private boolean finishSearchMdbg;
	/**
	 * 输入的键值
	 */
	private String inputString;

	/**
	 * Counts the pushes that carried at least one result; only setPutResultNums resets it.
	 */
	private int putResultNums;
	/**
	 * 是否包含通配符
	 */
	private boolean hasWildCard;

	/**
	 * The format arguments are table name, WHERE fragment and row offset, in that order (see
	 * getAllSql); rows come back shortest sc first, 10 per page for the top stage and 100 per page
	 * for the rest.
	 */
	private String topSql = "SELECT * FROM %s WHERE %s ORDER BY length(sc) limit %d,10";
	private String otherSql = "SELECT * FROM %s WHERE %s ORDER BY length(sc) limit %d,100";

	/**
	 * 搜索--输入键值模式，不包含通配符的情况;<br>
	 * 比如:输入的键值为"桃子"。注意，没有通配符。<br>
	 * 使用该条件查询数据库。
	 */
	@Override
	public void searchNormal(String keyValue, int taskId,
			boolean autoPutResultFlag) {
		// Nothing is queried here; the query itself begins in startSearch.
		setTaskId(taskId);
		setInputString(keyValue);
		this.autoPutResultFlag = autoPutResultFlag;
		setHasWildCard(false);
	}

	public void setTopSql(String topSql) {
		this.topSql = topSql;
	}

	public String getTopSql() {
		return topSql;
	}

	public void setOtherSql(String otherSql) {
		this.otherSql = otherSql;
	}

	public String getOtherSql() {
		return otherSql;
	}

	/**
	 * 搜索--输入键值模式，有通配符的情况;<br>
	 * 比如:输入的键值为"桃子*"。注意，有通配符。<br>
	 * 使用该条件查询数据库。有没有通配符，条件是有区别的。
	 */
	@Override
	public void searchWildCard(String keyValue, int taskId,
			boolean autoPutResultFlag) {
		setTaskId(taskId);
		setInputString(keyValue);
		this.autoPutResultFlag = autoPutResultFlag;
		setHasWildCard(true);
	}

	public boolean getAutoPutResultFlag() {
		return autoPutResultFlag;
	}

	/**
	 * 获取查询all的语句
	 */
	protected String getAllSql(String baseSql, String tableName, long curTableId,
			String condition) {
		// Example: topSql with table tb_single_characters, condition c and offset 20 ends in
		// "limit 20,10", which skips 20 rows and takes the next 10.
		return String.format(baseSql, tableName, condition, curTableId);
	}

	protected void setLastSingleId(ArrayList<SingleCharacters> arrSingle) {
		if (arrSingle == null) {
			return;
		}
		// Advances the offset by the number of rows just read; a null page leaves it unchanged.
		setLastSingleId(getLastSingleId() + arrSingle.size());
	}

	/**
	 * 查询SingleCharacters表中前3个结果，按每次10条分段查询。<br>
	 * 
	 * @param condition
	 */
	public void searchTopSingle(String condition) {
		// A condition containing "length", as built for wildcard input, skips the single-character
		// table entirely, because this finish flag also stops the searchOthersSingle loop in
		// startSearch.
		if (condition.contains("length")) {
			setFinishSearchSingle(true);
			return;
		}
		// Fetches one 10-row page at a time until three top entries are held or the table is
		// exhausted.
		while (!isFinishSearchSingle() && arrTopChars.size() < 3) {
			ArrayList<SingleCharacters> arrSingle;
			ArrayList<SingleCharacters> arrSingleTmp;
			String sqlStr = getAllSql(topSql, "tb_single_characters", lastSingleId,
					condition);
			arrSingle = DicApplication.getDbManager().getAll(sqlStr,
					SingleCharacters.class);
			if (arrSingle != null) {
				// A short page means no rows remain; the offset advances only after a full page,
				// because a finished table is not queried again.
				if (arrSingle.size() < 10) {
					setFinishSearchSingle(true);
				} else {
					setLastSingleId(arrSingle);
				}
			} else {
				setFinishSearchSingle(true);
			}
			// filteResult may drop rows, so a page can contribute nothing; the loop then fetches
			// the next page, or exits if the flag was just set.
			arrSingleTmp = filteResult(arrSingle);
			if (arrSingleTmp == null || arrSingleTmp.size() == 0) {
				continue;
			} else {
				int curNums = arrTopChars.size();
				// Example: with one top entry held and eight filtered rows, indexes 0 and 1 go to
				// arrTopChars and indexes 2 to 7 go to arrOtherResult, so no row of the page is
				// lost.
				if (arrSingleTmp.size() + curNums > 3) {
					int index = 0;
					for (index = 0; index < (3 - curNums); index++) {
						arrTopChars.add(arrSingleTmp.get(index));
					}

					for (; index < arrSingleTmp.size(); index++) {
						arrOtherResult.add(arrSingleTmp.get(index));
					}
				} else {
					arrTopChars.addAll(arrSingleTmp);
				}
			}
		}
	}

	protected void setLastDoubleId(ArrayList<DoubleCharacters> arrDouble) {
		if (arrDouble == null) {
			return;
		}
		setLastDoubleId(getLastDoubleId() + arrDouble.size());
	}

	/**
	 * 查询DoubleCharacters表中前3个结果，按每次10条分段查询。<br>
	 * 
	 * @param condition
	 */
	public void searchTopBigram(String condition) {
		// Uses the same paging and split as searchTopSingle on tb_double_characters, but without
		// the length check.
		while (!isFinishSearchDouble() && arrTopBigs.size() < 3) {
			ArrayList<DoubleCharacters> arrDouble;
			ArrayList<DoubleCharacters> arrDoubleTmp;
			String sqlStr = getAllSql(topSql, "tb_double_characters",
					lastDoubleId,
					condition);
			arrDouble = DicApplication.getDbManager().getAll(sqlStr,
					DoubleCharacters.class);
			if (arrDouble != null) {
				if (arrDouble.size() < 10) {
					setFinishSearchDouble(true);
				} else {
					setLastDoubleId(arrDouble);
				}
			} else {
				setFinishSearchDouble(true);
			}

			arrDoubleTmp = filteResult(arrDouble);
			if (arrDoubleTmp == null || arrDoubleTmp.size() == 0) {
				continue;
			} else {
				int curNums = arrTopBigs.size();
				if (arrDoubleTmp.size() + curNums > 3) {
					int index = 0;
					for (index = 0; index < (3 - curNums); index++) {
						arrTopBigs.add(arrDoubleTmp.get(index));
					}

					for (; index < arrDoubleTmp.size(); index++) {
						arrOtherResult.add(arrDoubleTmp.get(index));
					}
				} else {
					arrTopBigs.addAll(arrDoubleTmp);
				}
			}
		}
	}

	/**
	 * 过滤查询结果，默认原样返回，子类可重写
	 */
	public <T extends CharacterBaseInfo> ArrayList filteResult(ArrayList<T> arrList) {
		// The result is used as a raw list; the top loops treat a null or empty result as nothing
		// to add.
		return arrList;
	}

	public void searchTop(String condition) {
		// 先查单字表，再查双字表，各取前3个结果
		searchTopSingle(condition);
		searchTopBigram(condition);
	}

	/**
	 * Reads one 100-row page of tb_single_characters from the current offset into arrOtherResult;
	 * startSearch calls it repeatedly until a short or null page sets the finish flag.
	 */
	public void searchOthersSingle(String condition) {
		ArrayList<SingleCharacters> arrSingle;
		String sqlStr = getAllSql(otherSql, "tb_single_characters",
				lastSingleId,
				condition);
		arrSingle = DicApplication.getDbManager().getAll(sqlStr,
				SingleCharacters.class);

		if (arrSingle != null) {
			if (arrSingle.size() < 100) {
				setFinishSearchSingle(true);
			} else {
				setLastSingleId(arrSingle);
			}
			ArrayList<SingleCharacters> filteResult = filteResult(arrSingle);
			arrOtherResult.addAll(filteResult);
		} else {
			setFinishSearchSingle(true);
		}
	}

	/**
	 * Performs the same single-page step as searchOthersSingle, for tb_double_characters.
	 */
	public void searchOtherDouble(String condition) {
		ArrayList<DoubleCharacters> arrDouble;
		String sqlStr = getAllSql(otherSql, "tb_double_characters",
				lastDoubleId,
				condition);
		arrDouble = DicApplication.getDbManager().getAll(sqlStr,
				DoubleCharacters.class);

		if (arrDouble != null) {
			if (arrDouble.size() < 100) {
				setFinishSearchDouble(true);
			} else {
				setLastDoubleId(arrDouble);
			}
			ArrayList<DoubleCharacters> filteResult = filteResult(arrDouble);
			arrOtherResult.addAll(filteResult);
		} else {
			setFinishSearchDouble(true);
		}

	}

	protected void setLastMdbgId(ArrayList<MdbgCharacters> arrMdbg) {
		if (arrMdbg == null) {
			return;
		}
		setLastMdbgId(getLastMdbgId() + arrMdbg.size());
	}

	/**
	 * Performs the same page step for tb_mdbg and logs how long the query and the append took, in
	 * milliseconds, under the tag searchTime.
	 */
	public void searchOtherMdbg(String condition) {
		long searchTime = System.currentTimeMillis();
		ArrayList<MdbgCharacters> arrMdbg;
		String sqlStr = getAllSql(otherSql, "tb_mdbg", lastMdbgId,
				condition);
		arrMdbg = DicApplication.getDbManager().getAll(sqlStr,
				MdbgCharacters.class);
		long curTime = System.currentTimeMillis();
		Log.v("searchTime", "searchMDBG : getall():" + (curTime - searchTime));

		long startAdd = System.currentTimeMillis();
		if (arrMdbg != null) {
			if (arrMdbg.size() < 100) {
				setFinishSearchMdbg(true);
			} else {
				setLastMdbgId(arrMdbg);
			}
			ArrayList<MdbgCharacters> filteResult = filteResult(arrMdbg);
			arrOtherResult.addAll(filteResult);
		} else {
			setFinishSearchMdbg(true);
		}
		long addEndTime = System.currentTimeMillis();
		Log.v("searchTime", "searchMDBG : add()"
				+ (addEndTime - startAdd));
	}

	/**
	 * Replaces the displayed data with the current top lists; the UI is notified only when at
	 * least one of them is non-empty.
	 */
	public void putTopData() {
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			DicApplication.searchDataManager.lock();
			try {
				DicApplication.searchDataManager.clear();
				if (getArrTopChars() != null) {
					DicApplication.searchDataManager.setArrSingle(getArrTopChars());
				}
				if (getArrTopBigs() != null) {
					DicApplication.searchDataManager.setArrDouble(getArrTopBigs());
				}
				if ((getArrTopChars() != null && getArrTopChars().size() > 0)
						|| (getArrTopBigs() != null && getArrTopBigs().size() > 0)) {
					putResultNums++;
					DicApplication.searchDataManager.setHasResult(true);
					DicApplication.searchDataManager.notifiUI();
				}
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		} else {
			// A task that is no longer running stops all remaining table loops in startSearch.
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}

	}

	/**
	 * Works like putTopData but pushes only the single-character list, clearing the shared data
	 * first.
	 */
	public void putTopCharsData() {
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			DicApplication.searchDataManager.lock();
			try {
				DicApplication.searchDataManager.clear();
				if (getArrTopChars() != null) {
					DicApplication.searchDataManager.setArrSingle(getArrTopChars());
				}
				if ((getArrTopChars() != null && getArrTopChars().size() > 0)) {
					putResultNums++;
					DicApplication.searchDataManager.setHasResult(true);
					DicApplication.searchDataManager.notifiUI();
				}
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		} else {
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
	}

	/**
	 * Pushes the two-character list without clearing, so single-character data already pushed
	 * stays in place.
	 */
	public void putTopBigsData() {
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			DicApplication.searchDataManager.lock();
			try {
				if (getArrTopBigs() != null) {
					DicApplication.searchDataManager.setArrDouble(getArrTopBigs());
				}
				if ((getArrTopBigs() != null && getArrTopBigs().size() > 0)) {
					putResultNums++;
					DicApplication.searchDataManager.setHasResult(true);
					DicApplication.searchDataManager.notifiUI();
				}
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		} else {
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
	}

	public void putOtherData() {
		LogUtil.v("searchType:" + getClass().getSimpleName() + ",putOtherData");
		// Caps the other results at 200: reaching the cap ends every table loop, and the list is
		// cut from the end, so 250 entries lose indexes 249 down to 200.
		if (getArrOtherResult().size() >= 200) {
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
			for (int index = getArrOtherResult().size() - 1; index >= 200; index--) {
				arrOtherResult.remove(index);
			}
		}
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			DicApplication.searchDataManager.lock();
			try {
				DicApplication.searchDataManager.setOtherData(getArrOtherResult());
				if (getArrOtherResult() != null && getArrOtherResult().size() > 0) {
					putResultNums++;
					DicApplication.searchDataManager.setHasResult(true);
					DicApplication.searchDataManager.notifiUI();
				}
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		} else {
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
	}

	/**
	 * Final push of a search: reports whether any list holds data, marks all tables finished and
	 * notifies the UI; it does nothing when the task is no longer running.
	 */
	public void notifiFinish() {

		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			DicApplication.searchDataManager.lock();
			try {
				if ((arrTopChars != null && arrTopChars.size() > 0)
						|| (arrTopBigs != null && arrTopBigs.size() > 0)
						|| (arrOtherResult != null && arrOtherResult.size() > 0)) {
					DicApplication.searchDataManager.setHasResult(true);

				} else {
					DicApplication.searchDataManager.setHasResult(false);
				}
				DicApplication.searchDataManager.setFinishSearchAllTable(true);
				DicApplication.searchDataManager.notifiUI();
			} finally {
				// The time elapsed since DicApplication.searchTime is logged before the lock is
				// released.
				Log.v("searchTime", DicApplication.searchManager.getCurSearchKey()
						+ "  :  search end!"
						+ (System.currentTimeMillis() - DicApplication.searchTime));
				DicApplication.searchDataManager.unlock();
			}
		}
	}

	public boolean isAutoPutResultFlag() {
		return autoPutResultFlag;
	}

	/**
	 * Turning the flag on when it was off pushes everything gathered so far at once, so results
	 * held back meanwhile reach the UI.
	 */
	public void setAutoPutResultFlag(boolean autoPutResultFlag) {
		LogUtil.v("searchType:" + getClass().getSimpleName() + ",autoPutResultFlag:"
				+ autoPutResultFlag);
		if (autoPutResultFlag && !isAutoPutResultFlag()) {
			this.autoPutResultFlag = autoPutResultFlag;
			putAllData();
		} else {
			this.autoPutResultFlag = autoPutResultFlag;
		}
	}

	/**
	 * Pushes all three lists without clearing first; finishSearchAllTable is set only when all
	 * three tables are finished, so a call in mid-search leaves the search marked as still
	 * running.
	 */
	public void putAllData() {
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			DicApplication.searchDataManager.lock();
			try {
				DicApplication.searchDataManager.setArrSingle(getArrTopChars());
				DicApplication.searchDataManager.setArrDouble(getArrTopBigs());
				DicApplication.searchDataManager.setOtherData(getArrOtherResult());
				if ((getArrTopChars() != null && getArrTopChars().size() > 0)
						|| (getArrTopBigs() != null && getArrTopBigs().size() > 0)
						|| (getArrOtherResult() != null && getArrOtherResult()
								.size() > 0)) {
					DicApplication.searchDataManager.setHasResult(true);
				} else {
					DicApplication.searchDataManager.setHasResult(false);
				}
				if (isFinishSearchSingle() && isFinishSearchDouble()
						&& isFinishSearchMdbg()) {
					DicApplication.searchDataManager.setFinishSearchAllTable(true);
				}
				DicApplication.searchDataManager.notifiUI();
			} finally {
				DicApplication.searchDataManager.unlock();
			}
		}
	}

	/**
	 * Stages run in a fixed order: top matches first, then the remaining single, double and MDBG
	 * pages; each loop ends when its finish flag is set by a short page, a stopped task or the
	 * 200-entry cap.
	 */
	public void startSearch(String condition) {
		if (!isFinishSearchSingle()) {
			searchTop(condition);
		}

		// In manual mode nothing is pushed here, and notifiFinish is not called at the end either.
		if (autoPutResultFlag) {
			putTopData();
		}

		while (!isFinishSearchSingle()) {
			searchOthersSingle(condition);
			if (autoPutResultFlag) {
				putOtherData();
			}
		}

		while (!isFinishSearchDouble()) {
			searchOtherDouble(condition);
			if (autoPutResultFlag) {
				putOtherData();
			}
		}

		while (!isFinishSearchMdbg()) {
			searchOtherMdbg(condition);
			if (autoPutResultFlag) {
				putOtherData();
			}
		}
		if (autoPutResultFlag) {
			notifiFinish();
		}
	}

	@Override
	public void changeSearchType(int searchType) {
	}

	public long getLastSingleId() {
		return lastSingleId;
	}

	public void setLastSingleId(long lastSingleId) {
		this.lastSingleId = lastSingleId;
	}

	public long getLastDoubleId() {
		return lastDoubleId;
	}

	public void setLastDoubleId(long lastDoubleId) {
		this.lastDoubleId = lastDoubleId;
	}

	public long getLastMdbgId() {
		return lastMdbgId;
	}

	public void setLastMdbgId(long lastMdbgId) {
		this.lastMdbgId = lastMdbgId;
	}

	public boolean isFinishSearchSingle() {
		return finishSearchSingle;
	}

	public void setFinishSearchSingle(boolean finishSearchSingle) {
		this.finishSearchSingle = finishSearchSingle;
	}

	public boolean isFinishSearchDouble() {
		return finishSearchDouble;
	}

	public void setFinishSearchDouble(boolean finishSearchDouble) {
		this.finishSearchDouble = finishSearchDouble;
	}

	public boolean isFinishSearchMdbg() {
		return finishSearchMdbg;
	}

	public void setFinishSearchMdbg(boolean finishSearchMdbg) {
		this.finishSearchMdbg = finishSearchMdbg;
	}

	@Override
	public void setSearchNums(int searchNums) {
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getPutResultNums() {
		return putResultNums;
	}

	public void setPutResultNums(int putResultNums) {
		this.putResultNums = putResultNums;
	}

	public boolean isHasWildCard() {
		return hasWildCard;
	}

	public void setHasWildCard(boolean hasWildCard) {
		this.hasWildCard = hasWildCard;
	}

	public String getInputString() {
		return inputString;
	}

	public void setInputString(String inputString) {
		this.inputString = inputString;
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes this search's results.
	 */
	public ArrayList getArrTopChars() {
		return arrTopChars;
	}

	public ArrayList getArrTopBigs() {
		return arrTopBigs;
	}

	public ArrayList<CharacterBaseInfo> getArrOtherResult() {
		return arrOtherResult;
	}

}
