package com.minetia.dictionary.search;

import android.util.Log;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.util.ThreadWrap;

import java.util.ArrayList;

/**
 * English search over the single and double character tables: a top list of up to 3 per table is
 * filled first, then everything else is read in batches into the other results.
 */
public class SearchEnglish extends SearchAlgorithmImp {

	/**
	 * Rule 1 ids read so far are kept in these lists so the rule 2 queries can exclude them with
	 * "id not in".
	 */
	private ArrayList<String> arrSearchKey = new ArrayList<>();
	private String regexString = "";
	private boolean singleRule1Finish = false;
	private boolean doubleRule1Finish = false;
	/**
	 * Rule 1 bigram rows beyond the top 3, put at the front of the other results;
	 * searchTopBigramByRule2 puts its own overflow right after them.
	 */
	private ArrayList<CharacterBaseInfo> other;

	private ArrayList<Long> hasSearchSingleId = new ArrayList<>();
	private ArrayList<Long> hasSearchDoubleId = new ArrayList<>();

	/**
	 * Rows read by rule 1. They go to getAllSql and count toward the 10 rows the rule 2 top loops
	 * aim for.
	 */
	private int hasSearchSingleRule1Num = 0;
	private int hasSearchDoubleRule1Num = 0;

	@Override
	public void searchNormal(String inputString, int taskId, boolean putResult) {
		/*
		 * first search top 3 and put result immediately,other search next;
		 * 
		 * "Big tree" --- 1
		 * 
		 * After all match ,the second sub set match
		 * database(definition_search LIKE '% big tree %')---2
		 * 
		 * search grammar: (%) fit 2 grammars: 1. A (B) 2. A (B,C,D...)
		 * 
		 * A English words
		 * 
		 * B C D .. English words : (%)
		 * 
		 * "A" ,"A (B)","A (B,C,D...)"
		 */
		super.searchNormal(inputString, taskId, putResult);
		searchEnglishThread.start();
	}

	@Override
	public void searchWildCard(String key, int taskId, boolean putResult) {
		super.searchWildCard(key, taskId, putResult);
		searchEnglishThread.start();
	}

	/**
	 * English: get sql string by inputstring
	 * 
	 * @param key
	 * @return
	 */
	public String getSqlBykey(String key) {
		// Builds a whole-word pattern: "Big Tree" becomes definition_search LIKE '% big tree %'.
		// The padding spaces stop matches inside longer words. Single quotes are doubled for SQL,
		// and ASCII or full-width ? and * become %.
		key = key.toLowerCase();
		key = SearchUtil.replacePunctuationByKey(key, " ");
		String stringSql = "'% " + key.trim().replace("'", "''") + " %'";
		stringSql = stringSql.replace("?", "%");
		stringSql = stringSql.replace("？", "%");
		stringSql = stringSql.replace("*", "%");
		stringSql = stringSql.replace("＊", "%");

		stringSql = SearchUtil.removeRepeat(stringSql, " ");
		stringSql = SearchUtil.removeRepeat(stringSql, "%");
		stringSql = String.format("definition_search LIKE %s ", stringSql);
		return stringSql;
	}

	/**
	 * Eighteen OR'd patterns: nine shapes around the slash-delimited definition (plain, before
	 * "or", after "or", with "(...)" before or after), each with and without a leading "to ". For
	 * "run" the first two are '%/ run /%' and '%/ to run /%'.
	 */
	public String getRule1SqlByKey(String key) {
		key = key.toLowerCase().trim().replace("'", "''");
		String sqlstr = "definition LIKE '%/ " + key + " /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ " + "to " + key + " /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ " + key + " or%'";
		sqlstr = sqlstr + " or definition LIKE '%/ " + "to " + key + " or%'";
		sqlstr = sqlstr + " or definition LIKE '%/ " + key + " (%) /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ " + "to " + key
				+ " (%) /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ (%) " + key + " /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ (%) " + "to " + key
				+ " /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ (%) " + key + " (%) /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ (%) " + "to " + key
				+ " (%) /%'";
		sqlstr = sqlstr + " or definition LIKE '%or " + key + " (%) /%'";
		sqlstr = sqlstr + " or definition LIKE '%or " + "to " + key
				+ " (%) /%'";
		sqlstr = sqlstr + " or definition LIKE '%/ (%) " + key + " or%'";
		sqlstr = sqlstr + " or definition LIKE '%/ (%) " + "to " + key
				+ " or%'";
		sqlstr = sqlstr + " or definition LIKE '%or " + key + " or%'";
		sqlstr = sqlstr + " or definition LIKE '%or " + "to " + key
				+ " or%'";
		sqlstr = sqlstr + " or definition LIKE '%or " + key + " /%'";
		sqlstr = sqlstr + " or definition LIKE '%or " + "to " + key
				+ " /%'";

		return sqlstr;
	}

	/**
	 * top 3,put top into the result immediately,notify mainActivity to show
	 * result
	 * 
	 * @param strSql
	 */
	public void searchTop(String strSql, String rule1Sql) {
		// The task is checked before each step so a cancelled search stops between queries. Rule 1
		// runs before rule 2 in each table because rule 2 excludes the ids rule 1 records.
		if(!TaskManager.getInstance().isTaskRunning(getTaskId())){
			return;
		}
		long start = System.currentTimeMillis();
		searchTopBigramByRule1(rule1Sql);
		long end = System.currentTimeMillis();
		Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
				+ "  " + "Top Bigram 1" + "  :" + (end - start));
		if(!TaskManager.getInstance().isTaskRunning(getTaskId())){
			return;
		}
		long start2 = System.currentTimeMillis();
		searchTopBigramByRule2(strSql);
		long end2 = System.currentTimeMillis();
		Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
				+ "  " + "Top Bigram 2" + "  :" + (end2 - start2));
		if(!TaskManager.getInstance().isTaskRunning(getTaskId())){
			return;
		}
		long start3 = System.currentTimeMillis();
		searchTopSingleByRule1(rule1Sql);
		long end3 = System.currentTimeMillis();
		Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
				+ "  " + "Top Single 1" + "  :" + (end3 - start3));
		if(!TaskManager.getInstance().isTaskRunning(getTaskId())){
			return;
		}
		long start4 = System.currentTimeMillis();
		searchTopSingleByRule2(strSql);
		long end4 = System.currentTimeMillis();
		Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
				+ "  " + "Top Single 2" + "  :" + (end4 - start4));

	}

	public void searchTopChars(String strSql, String rule1Sql) {
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			long start = System.currentTimeMillis();
			searchTopSingleByRule1(rule1Sql);
			long end = System.currentTimeMillis();
			Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
					+ "  " + "Top Single 1" + "  :" + (end - start));
		}else{
			// On cancel, all finish flags are set so the batch loops in startSearch end at once.
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			long start = System.currentTimeMillis();
			searchTopSingleByRule2(strSql);
			long end = System.currentTimeMillis();
			Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
					+ "  " + "Top Single 2" + "  :" + (end - start));
		}else{
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
	}

	public void searchTopBigs(String strSql, String rule1Sql) {
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			long start = System.currentTimeMillis();
			searchTopBigramByRule1(rule1Sql);
			long end = System.currentTimeMillis();
			Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
					+ "  " + "Top Bigram 1" + "  :" + (end - start));
		}else{
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			long start3 = System.currentTimeMillis();
			searchTopBigramByRule2(strSql);
			long end3 = System.currentTimeMillis();
			Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
					+ "  " + "Top Bigram 2" + "  :" + (end3 - start3));
		}else{
			setFinishSearchSingle(true);
			setFinishSearchDouble(true);
			setFinishSearchMdbg(true);
		}
	}

	/**
	 * [5, 9] gives "(5,9)". An empty list gives "()", which SQLite accepts in NOT IN, so nothing
	 * is excluded.
	 */
	private String getIds(ArrayList<Long> array) {

		String strId = "(";
		for (int i = 0; i < array.size(); i++) {
			if (i == 0) {
				strId = strId + String.valueOf(array.get(i));
			} else {
				strId = strId + "," + String.valueOf(array.get(i));
			}
		}
		strId = strId + ")";
		return strId;
	}

	/**
	 * search top bigram
	 * 
	 * @param strSql
	 */
	public void searchTopBigramByRule2(String strSql) {
		// get data from SQLite
		while (!isFinishSearchDouble()
				&& (hasSearchDoubleRule1Num + getLastDoubleId()) < 10) {
			// needCount depends only on the rule 1 ids, so the loop relies on setLastDoubleId
			// changing the offset. With 4 rule 1 ids it asks for 6 rows.
			int needCount = 10 - hasSearchDoubleId.size();
			if (needCount <= 0) {
				return;
			}
			// needCount is appended to the format string, not passed as an argument: "limit %d," +
			// 6 gives "limit <offset>,6". searchOtherDoubleByRule2 reuses the offset in the same order.
			String stringSql = String
					.format("SELECT * FROM %s WHERE (%s) AND (id not in %s) ORDER BY length(sc) limit %d,"
							+ needCount, "tb_double_characters", strSql,
							getIds(hasSearchDoubleId), getLastDoubleId());
			ArrayList<DoubleCharacters> result = DicApplication.getDbManager()
					.getAll(stringSql, DoubleCharacters.class);

			setLastDoubleId(result);
			// fewer results than requested, no more data to read
			if (result == null || result.size() < needCount) {
				setFinishSearchDouble(true);
			}

			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			if (filterResult == null || filterResult.size() == 0) {
				// An empty batch still returns to the loop test, which ends once the finish flag
				// or the count limit is reached.
				continue;
			}
			// add to data which will show in UI
			int curTopNum = getArrTopBigs().size();
			// Top bigrams are filled up to 3 and the rest overflows. If the top list already holds
			// more than 3, the first loop adds nothing.
			if (filterResult.size() + curTopNum > 3) {
				int i = 0;
				for (; i < 3 - curTopNum; i++) {
					getArrTopBigs().add(filterResult.get(i));
				}
				ArrayList<CharacterBaseInfo> more = new ArrayList<>();
				for (; i < filterResult.size(); i++) {
					more.add(filterResult.get(i));
				}
				// The overflow goes to the front of the other results, right after rule 1's.
				getArrOtherResult().addAll(other == null ? 0 : other.size(), more);
			} else {
				getArrTopBigs().addAll(filterResult);
			}
		}
	}

	/**
	 * count the bigram results already read by rule 1
	 * 
	 * @param curArray
	 */
	public void setHasSearchDoubleRule1Num(
			ArrayList<DoubleCharacters> curArray) {
		if (curArray != null) {
			hasSearchDoubleRule1Num = hasSearchDoubleRule1Num + curArray.size();
		}
	}

	/**
	 * search advance bigram
	 * 
	 * @param strSql
	 */
	public void searchTopBigramByRule1(String strSql) {
		// get data from SQLite

		long start = System.currentTimeMillis();

		// A single query of at most 10 rows. Fewer than 10 rows marks rule 1 done so the batch
		// loop skips it.
		if (!doubleRule1Finish && getArrTopBigs().size() < 10)
		{
			String stringSql = getAllSql(getTopSql(), "tb_double_characters",
					hasSearchDoubleRule1Num, strSql);
			ArrayList<DoubleCharacters> result = DicApplication.getDbManager()
					.getAll(stringSql, DoubleCharacters.class);
			long end = System.currentTimeMillis();

			Log.v("searchTime", "searchTop1" + "" + "  : getall()  "
					+ (end - start));

			// save the ids which are used for exclude
			for (int i = 0; result != null && i < result.size(); i++) {
				hasSearchDoubleId.add(result.get(i).getId());
			}

			// count the results read by rule 1
			setHasSearchDoubleRule1Num(result);

			// search result is less then 10,breakup the cycle
			if (result == null || result.size() < 10) {
				doubleRule1Finish = true;
			}

			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			if (filterResult == null || filterResult.size() == 0) {
				return;
			}

			// add to data which will show in UI
			int curTopNum = getArrTopBigs().size();
			if (filterResult.size() + curTopNum > 3) {
				int i = 0;
				for (; i < (3 - curTopNum); i++) {
					getArrTopBigs().add(filterResult.get(i));
				}
				// This overflow goes to the front of the other results.
				other = new ArrayList<>();
				for (; i < filterResult.size(); i++) {
					other.add(filterResult.get(i));
				}
				getArrOtherResult().addAll(0, other);
			} else {
				getArrTopBigs().addAll(filterResult);
			}
		}

	}

	/**
	 * count the single results already read by rule 1
	 * 
	 * @param curArray
	 */
	public void setHasSearchSingleRule1Num(
			ArrayList<SingleCharacters> curArray) {
		if (curArray != null) {
			hasSearchSingleRule1Num = hasSearchSingleRule1Num + curArray.size();
		}
	}

	/**
	 * search top single
	 * 
	 * @param strSql
	 */
	public void searchTopSingleByRule1(String strSql) {
		// get data from SQLite

		if (!singleRule1Finish && getArrTopChars().size() < 10)
		{
			// Same as the bigram rule 1 step, but overflow beyond 3 goes straight to the other
			// results.
			String stringSql = getAllSql(getTopSql(), "tb_single_characters",
					hasSearchSingleRule1Num, strSql);

			ArrayList<SingleCharacters> result = DicApplication.getDbManager()
					.getAll(stringSql, SingleCharacters.class);

			// save the ids which are used for exclude
			for (int i = 0; result != null && i < result.size(); i++) {
				hasSearchSingleId.add(result.get(i).getId());
			}

			// count the results read by rule 1
			setHasSearchSingleRule1Num(result);

			// search result is less then 10,breakup the cycle
			if (result == null || result.size() < 10) {
				singleRule1Finish = true;
			}

			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			if (filterResult == null || filterResult.size() == 0) {
				return;
			}

			// add to data which will show in UI
			int curTopNum = getArrTopChars().size();
			if (filterResult.size() + curTopNum > 3) {
				int i = 0;
				for (; i < (3 - curTopNum); i++) {
					getArrTopChars().add(filterResult.get(i));
				}
				for (; i < filterResult.size(); i++) {
					getArrOtherResult().add(filterResult.get(i));
				}
			} else {
				getArrTopChars().addAll(filterResult);
			}
		}

	}

	/**
	 * search top single
	 * 
	 * @param strSql
	 */
	public void searchTopSingleByRule2(String strSql) {
		// get data from SQLite
		while (!isFinishSearchSingle()
				&& ((getLastSingleId() + hasSearchSingleRule1Num) < 10)) {
			// Size 10 minus the rule 1 ids. When rule 1 already read 10 or more, nothing is
			// fetched.
			int needCount = 10 - hasSearchSingleId.size();

			if (needCount <= 0) {
				return;
			}
			String stringSql = String
					.format("SELECT * FROM %s WHERE (%s) AND (id not in %s) limit %d,"
							+ needCount, "tb_single_characters", strSql,
							getIds(hasSearchSingleId), getLastSingleId());
			ArrayList<SingleCharacters> result = DicApplication.getDbManager()
					.getAll(stringSql, SingleCharacters.class);

			setLastSingleId(result);

			// A short or null batch means the table is exhausted for rule 2.
			if (result == null || result.size() < needCount) {
				setFinishSearchSingle(true);
			}
			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			if (filterResult == null || filterResult.size() == 0) {
				continue;
			}

			// add to data which will show in UI
			int curTopNum = getArrTopChars().size();
			if (filterResult.size() + curTopNum > 3) {
				int i = 0;
				for (; i < (3 - curTopNum); i++) {
					getArrTopChars().add(filterResult.get(i));
				}
				for (; i < filterResult.size(); i++) {
					getArrOtherResult().add(filterResult.get(i));
				}
			} else {
				getArrTopChars().addAll(filterResult);
			}
		}
	}

	/**
	 * get more bigram
	 * 
	 * @param strSql
	 */
	public void searchOtherDoubleByRule1(String strSql) {

		// Batches of 100 rows. A short batch or null result ends rule 1 for this table. The ids
		// are recorded before filtering so rule 2 excludes every row read, shown or not.
		String stringSql = getAllSql(getOtherSql(), "tb_double_characters",
				hasSearchDoubleRule1Num, strSql);
		ArrayList<DoubleCharacters> result = DicApplication.getDbManager()
				.getAll(stringSql, DoubleCharacters.class);

		// save the ids which are used for exclude
		for (int i = 0; result != null && i < result.size(); i++) {
			hasSearchDoubleId.add(result.get(i).getId());
		}

		if (result != null) {

			// count the results read by rule 1
			setHasSearchDoubleRule1Num(result);
			if (result.size() < 100) {
				doubleRule1Finish = true;
			}
			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			getArrOtherResult().addAll(filterResult);

		} else {
			doubleRule1Finish = true;
		}

	}

	/**
	 * get more bigram
	 * 
	 * @param strSql
	 */
	public void searchOtherDoubleByRule2(String strSql) {

		// Offset from getLastDoubleId, 100 rows per batch, excluding rule 1 ids. A batch under 100
		// or null ends the loop in startSearch.
		String stringSql = String.format(
				"SELECT * FROM %s WHERE (%s) AND (id not in %s) ORDER BY length(sc) limit %d,100",
				"tb_double_characters", strSql, getIds(hasSearchDoubleId),
				getLastDoubleId());
		ArrayList<DoubleCharacters> result = DicApplication.getDbManager()
				.getAll(stringSql, DoubleCharacters.class);

		if (result != null) {

			setLastDoubleId(result);

			if (result.size() < 100) {
				setFinishSearchDouble(true);
			}
			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			getArrOtherResult().addAll(filterResult);

		} else {
			setFinishSearchDouble(true);
		}

	}

	/**
	 * get more single characters
	 * 
	 * @param strSql
	 */
	public void searchOtherSingleByRule1(String strSql) {

		// Single-table version of searchOtherDoubleByRule1, with the same 100-row batch rule.
		String stringSql = getAllSql(getOtherSql(), "tb_single_characters",
				hasSearchSingleRule1Num, strSql);
		ArrayList<SingleCharacters> result = DicApplication.getDbManager()
				.getAll(stringSql, SingleCharacters.class);

		// save the ids which are used for exclude
		for (int i = 0; result != null && i < result.size(); i++) {
			hasSearchSingleId.add(result.get(i).getId());
		}

		if (result != null) {

			// count the results read by rule 1
			setHasSearchSingleRule1Num(result);

			if (result.size() < 100) {
				singleRule1Finish = true;
			}
			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			getArrOtherResult().addAll(filterResult);

		} else {
			singleRule1Finish = true;
		}

	}

	/**
	 * get more single characters
	 * 
	 * @param strSql
	 */
	public void searchOtherSingleByRule2(String strSql) {

		// Single-table version of searchOtherDoubleByRule2.
		String stringSql = String.format(
				"SELECT * FROM %s WHERE (%s) AND (id not in %s) limit %d,100",
				"tb_single_characters", strSql, getIds(hasSearchSingleId),
				getLastSingleId());
		ArrayList<SingleCharacters> result = DicApplication.getDbManager()
				.getAll(stringSql, SingleCharacters.class);

		if (result != null) {

			setLastSingleId(result);

			if (result.size() < 100) {
				setFinishSearchSingle(true);
			}

			// filter
			ArrayList<CharacterBaseInfo> filterResult = filteResult(result);
			getArrOtherResult().addAll(filterResult);

		} else {
			setFinishSearchSingle(true);
		}

	}

	/**
	 * runs the English search; inputs made only of letters also use the rule 1 patterns
	 */
	public ThreadWrap searchEnglishThread = new ThreadWrap(new Runnable() {

		@Override
		public void run() {

			long start = System.currentTimeMillis();
			String mSql = getSqlBykey(getInputString());

			// Rule 1 patterns are used only when every character of the trimmed input is counted
			// as a letter. Otherwise only the whole-word pattern runs.
			if (SearchUtil.getLetterNums(getInputString().trim()) == getInputString()
					.trim().length()) {
				String rule1Sql = getRule1SqlByKey(getInputString());
				startSearch(mSql, rule1Sql);
				long end = System.currentTimeMillis();
				Log.e("searchTime", getInputString() + " : startSearch A:"
						+ (end - start));
			} else {
				startSearch(mSql);
				long end = System.currentTimeMillis();
				Log.e("searchTime", getInputString() + " : startSearch B:"
						+ (end - start));
			}
		}
	});


	/**
	 * @param strSql
	 * @param rule1Sql
	 */
	public void startSearch(String strSql, String rule1Sql) {
		// Order: top singles, top bigrams, then batches of singles by rule 1 and rule 2, bigrams
		// by rule 1 and rule 2, then mdbg. Every loop also stops when the task is cancelled.
		Log.i("searchTime", "strSql:" + strSql);
		Log.i("searchTime", "rule1Sql:" + rule1Sql);
		/**
		 * search top chars
		 */
		if (!isFinishSearchSingle()) {
			long start = System.currentTimeMillis();
			searchTopChars(strSql, rule1Sql);
			long end = System.currentTimeMillis();
			Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
					+ "  " + "searchTopChars" + ":" + (end - start));

			if (getAutoPutResultFlag()) {
				// put data into result queue
				long start1 = System.currentTimeMillis();
				putTopCharsData();
				long end1 = System.currentTimeMillis();
				Log.i("searchTime",
						DicApplication.searchManager.getCurSearchKey() + "  "
								+ "putTopCharsData" + ":" + (end1 - start1));
			}
		}

		/**
		 * search top bigrams
		 */
		if (TaskManager.getInstance().isTaskRunning(getTaskId())) {
			long start = System.currentTimeMillis();
			searchTopBigs(strSql, rule1Sql);
			long end = System.currentTimeMillis();
			Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
					+ "  " + "searchTopBigs" + ":" + (end - start));

			if (getAutoPutResultFlag()) {
				// put data into result queue
				long start1 = System.currentTimeMillis();
				putTopBigsData();
				long end1 = System.currentTimeMillis();
				Log.i("searchTime",
						DicApplication.searchManager.getCurSearchKey() + "  "
								+ "putTopBigsData" + ":" + (end1 - start1));
			}
		}

		/**
		 * search other
		 */
		Log.v("searchTime", "start search Other");
		// Each rule 1 loop runs before its rule 2 loop so rule 2 excludes the ids rule 1
		// collected.
		while (!singleRule1Finish
				&& TaskManager.getInstance().isTaskRunning(getTaskId())) {
			searchOtherSingleByRule1(rule1Sql);

			if (getAutoPutResultFlag()) {
				// put data into result queue
				putOtherData();
			}
		}

		/**
		 * search other
		 */
		while (!isFinishSearchSingle()
				&& TaskManager.getInstance().isTaskRunning(getTaskId())) {
			searchOtherSingleByRule2(strSql);

			if (getAutoPutResultFlag()) {
				// put data into result queue
				putOtherData();
			}
		}

		/**
		 * search other
		 */
		while (!doubleRule1Finish
				&& TaskManager.getInstance().isTaskRunning(getTaskId())) {
			searchOtherDoubleByRule1(rule1Sql);
			if (getAutoPutResultFlag()) {
				putOtherData();
			}
		}

		/**
		 * search other
		 */
		while (!isFinishSearchDouble()
				&& TaskManager.getInstance().isTaskRunning(getTaskId())) {
			searchOtherDoubleByRule2(strSql);
			if (getAutoPutResultFlag()) {
				putOtherData();
			}
		}

		/**
		 * search other
		 */
		long start2 = System.currentTimeMillis();
		while (!isFinishSearchMdbg()
				&& TaskManager.getInstance().isTaskRunning(getTaskId())) {
			searchOtherMdbg(strSql);
			if (getAutoPutResultFlag()) {
				// put data into result queue
				putOtherData();
			}
		}
		long end2 = System.currentTimeMillis();
		Log.i("searchTime", DicApplication.searchManager.getCurSearchKey()
				+ " " + " search mdbg" + " " + (end2 - start2));

		// 如果是自动提交数据的,告诉handler显示已完成
		if (getAutoPutResultFlag()) {
			// Finish is only signalled when results are put automatically. Otherwise the caller
			// collects them.
			notifiFinish();
		}
	}

}
