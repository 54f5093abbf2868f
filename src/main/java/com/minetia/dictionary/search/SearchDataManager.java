/*
 * Holds the state of one search session and caches its result lists in memory and as JSON files
 * named Constant.PATH_DATA_FILE plus a number. Single-character results use file 1, two-character
 * results use file 2, and other results use files numbered from 3. A Gson-serialized SparseArray
 * stored under the "mdbg_data_type" preference maps each of those numbers to the class name needed
 * to read the file back. Setters write through to the files, and getters reload from them when the
 * in-memory list is null or empty. One ReentrantLock guards the file and preference work, while
 * the word segmenter is built lazily under the object's monitor.
 */
package com.minetia.dictionary.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.util.jcseg.core.JcsegException;
import com.minetia.dictionary.util.jcseg.test.JcsegTest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SearchDataManager {
	private Context context;
	private boolean isNull;
	private boolean searchChinese;
	private boolean searchLongSentence;
	private int searchType;
	private boolean finishSearchAllTable;
	private int curSearchTaskId;
	private int putResultNums;
	private int supporSearchType;
	private boolean hasResult;
	/**
	 * Exposed through lock, unlock and tryLock so callers can hold it across several calls; being
	 * reentrant, the setters and getters can still lock while a caller already holds it.
	 */
	private Lock lock = new ReentrantLock();
	private boolean isNotSearchZimu = true;

	private ArrayList<SingleCharacters> arrSingle;
	private ArrayList<DoubleCharacters> arrDouble;
	private ArrayList<CharacterBaseInfo> arrOtherResult;
	private JcsegTest jcsegTest = null;
	private ArrayList<MyGroupMapping> mappings;

	public ArrayList<MyGroupMapping> getMappingsInMyGroup() {
		return mappings;
	}

	public void setMappingsInMyGroup(ArrayList<MyGroupMapping> mappings) {
		this.mappings = mappings;
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public boolean tryLock() {
		return lock.tryLock();
	}

	/**
	 * Flags, cached lists, data files and the task id all change under one lock hold, so a
	 * concurrent getter or setter cannot interleave with the file deletion in clear.
	 */
	public void reset(int taskId) {
		lock();
		try {
			setSearchChinese(false);
			searchLongSentence = false;
			hasResult = true;
			putResultNums = 0;
			finishSearchAllTable = false;
			clear();
			curSearchTaskId = taskId;
		} finally {
			unlock();
		}
	}

	public SearchDataManager(Context context) {
		LogUtil.v("init SearchDataManager");
		this.context = context;
		isNull = true;
		// The segmenter is built off the calling thread; because initJcseg is synchronized, an
		// early jcsegChinese call waits for this build instead of starting a second one.
		new ThreadWrap(new Runnable() {

			@Override
			public void run() {
				initJcseg();
			}
		}).start();
	}

	public boolean isNull() {
		return isNull;
	}

	public void setArrSingle(ArrayList<SingleCharacters> arr) {
		// The memory copy is set before the lock is taken, so a reader may see the new list before
		// file 1 is written.
		arrSingle = arr;
		lock();
		try {
			writeFile(1, arr);
		} finally {
			unlock();
		}
	}

	public ArrayList<SingleCharacters> getArrSingle() {
		// An empty list counts as not cached; readFile returns null when file 1 is missing or
		// blank, so this getter can return null.
		if (arrSingle == null || arrSingle.size() == 0) {
			lock();
			try {
				arrSingle = readFile(1, SingleCharacters.class);
			} finally {
				unlock();
			}
		}
		return arrSingle;
	}

	public void setArrDouble(ArrayList<DoubleCharacters> arr) {
		arrDouble = arr;
		lock();
		try {
			writeFile(2, arr);
		} finally {
			unlock();
		}
	}

	public ArrayList<DoubleCharacters> getArrDouble() {
		if (arrDouble == null || arrDouble.size() == 0) {
			lock();
			try {
				arrDouble = readFile(2, DoubleCharacters.class);
			} finally {
				unlock();
			}
		}
		return arrDouble;
	}

	/**
	 * Collects the other results from the cached data files into one list.
	 */
	public ArrayList<CharacterBaseInfo> getOtherResult() {
		// With a stored mapping of {3: single class, 4: mdbg class}, files 3 and 4 are read in
		// ascending key order and appended into one list.
		if (arrOtherResult == null || arrOtherResult.size() == 0) {
			ArrayList<CharacterBaseInfo> result = new ArrayList<CharacterBaseInfo>();
			lock();
			try {

				String dataTypeJson = PreferencesWrapper.getInstanse(context).getPreferenceStringValue("mdbg_data_type");
				if (!TextUtils.isEmpty(dataTypeJson)) {
					Type t = new TypeToken<SparseArray<String>>() {
					}.getType();
					SparseArray<String> objs = new Gson().fromJson(dataTypeJson, t);
					for (int i = 0; i < objs.size(); i++) {
						// A stored class name that cannot be loaded throws ClassNotFoundException,
						// which ends the loop and keeps only the files read so far.
						result.addAll(readMdbgFile(objs.keyAt(i), Class.forName(objs.valueAt(i))));
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Assigned in finally, so a partial or empty list is still cached; an empty one
				// makes the next call retry the read.
				arrOtherResult = result;
				unlock();
			}

		}
		return arrOtherResult;
	}

	public void setOtherData(ArrayList<CharacterBaseInfo> arr) {
		// Null or empty input is ignored, leaving the previous lists, files and mapping in place.
		if (arr == null || arr.size() == 0)
			return;
		lock();
		// The lock is taken before the try, and the stored list is a shallow clone, so later
		// changes to the caller's list do not reach it.
		arrOtherResult = (ArrayList<CharacterBaseInfo>) arr.clone();

		try {
			// consecutive items of the same type go into one file, numbered from 3
			SparseArray<String> dataType = new SparseArray<String>();
			ArrayList<CharacterBaseInfo> tmp = new ArrayList<CharacterBaseInfo>();
			int lastIndex = 3;
			for (CharacterBaseInfo c : arrOtherResult) {
				// Items typed A, A, B, A give file 3 with two A items, file 4 with B and file 5
				// with A. Groups are split by getType(), but each file's entry records the class
				// of its first item.
				if (tmp.size() > 0 && !tmp.get(0).getType().equals(c.getType())) {
					writeFile(lastIndex, tmp);
					dataType.put(lastIndex, tmp.get(0).getClass().getName());
					tmp.clear();
					++lastIndex;
				}
				tmp.add(c);
			}
			if (tmp.size() > 0) {
				writeFile(lastIndex, tmp);
				dataType.put(lastIndex, tmp.get(0).getClass().getName());
				tmp.clear();
			}

			// The whole mapping is replaced, so numbers left over from a longer earlier run are no
			// longer read.
			PreferencesWrapper.getInstanse(context).setPreferenceStringValue("mdbg_data_type", new Gson().toJson(dataType));

		} finally {
			unlock();
		}
	}

	/**
	 * Takes no lock itself; reset calls it under the lock. Every file in the data directory is
	 * deleted, not only the numbered ones.
	 */
	public void clear() {
		arrSingle = null;
		arrDouble = null;
		arrOtherResult = null;
		isNull = true;
		PreferencesWrapper.getInstanse(context).setPreferenceStringValue("mdbg_data_type", null);
		File dataPath = new File(Constant.PATH_DATA_FILE);
		if (dataPath.exists()) {
			File[] files = dataPath.listFiles();
			if (files != null && files.length > 0) {
				files = dataPath.listFiles();
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Does the same work as clear.
	 */
	public void clearFile() {
		arrSingle = null;
		arrDouble = null;
		arrOtherResult = null;
		isNull = true;
		PreferencesWrapper.getInstanse(context).setPreferenceStringValue("mdbg_data_type", null);
		File dataPath = new File(Constant.PATH_DATA_FILE);
		if (dataPath.exists()) {
			File[] files = dataPath.listFiles();
			if (files != null && files.length > 0) {
				files = dataPath.listFiles();
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	public boolean isSearchLongSentence() {
		return searchLongSentence;
	}

	public void setSearchLongSentence(boolean searchLongSentence) {
		this.searchLongSentence = searchLongSentence;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public boolean isFinishSearchAllTable() {
		return finishSearchAllTable;
	}

	public void setFinishSearchAllTable(boolean finishSearchAllTable) {
		this.finishSearchAllTable = finishSearchAllTable;
	}

	public int getCurSearchTaskId() {
		return curSearchTaskId;
	}

	public void setCurSearchTaskId(int curSearchTaskId) {
		this.curSearchTaskId = curSearchTaskId;
	}

	public int getPutResultNums() {
		return putResultNums;
	}

	public void setPutResultNums(int putResultNums) {
		this.putResultNums = putResultNums;
	}

	public int getSupporSearchType() {
		return supporSearchType;
	}

	public void setSupporSearchType(int supporSearchType) {
		this.supporSearchType = supporSearchType;
	}

	public boolean isHasResult() {
		return hasResult;
	}

	public void setHasResult(boolean hasResult) {
		this.hasResult = hasResult;
	}

	public void notifiUI() {
		// Only receivers registered for this action string are reached.
		Intent intent = new Intent("com.minetia.dictionary.intent.search.result");
		context.sendBroadcast(intent);
	}

	public void notifiSearchTypeChange() {
		Intent intent = new Intent("com.minetia.dictionary.intent.search.type");
		context.sendBroadcast(intent);
	}

	/**
	 * Returns null when the segmenter could not be built or segmentation throws an IOException.
	 */
	public List<String> jcsegChinese(String key) {
		// Builds the segmenter if it is still missing; this may block while the constructor's
		// background build runs.
		initJcseg();
		List<String> result = null;
		if (jcsegTest == null) {
			return result;
		}
		try {
			result = jcsegTest.segment(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isSearchChinese() {
		return searchChinese;
	}

	public void setSearchChinese(boolean searchChinese) {
		this.searchChinese = searchChinese;
	}

	/**
	 * Synchronized so the background thread and callers create at most one JcsegTest; on failure
	 * the field stays null and the next call tries again.
	 */
	public synchronized void initJcseg() {
		if (jcsegTest == null) {
			LogUtil.v("initJcseg!!!");
			try {
				jcsegTest = new JcsegTest(context);
			} catch (JcsegException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isNotSearchZimu() {
		return isNotSearchZimu;
	}

	public void setNotSearchZimu(boolean isNotSearchZimu) {
		this.isNotSearchZimu = isNotSearchZimu;
	}

	public void writeFile(int lastIndex, Object arr) {
		try {
			// The index is appended to the path as text, so index 3 names the file
			// Constant.PATH_DATA_FILE followed by "3". Exceptions are only printed, so a failed
			// write leaves memory newer than the file.
			FileUtil.writeStringToFile(Constant.PATH_DATA_FILE + lastIndex, new Gson().toJson(arr));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> readFile(int lastIndex, Class<T> cls) {
		String json = FileUtil.readStringFromFile(Constant.PATH_DATA_FILE + lastIndex);
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		if (cls == SingleCharacters.class) {
			try {
				Type t = new TypeToken<ArrayList<SingleCharacters>>() {
				}.getType();
				return (ArrayList<T>) new Gson().fromJson(json, t);
			} catch (Exception e) {
				return new ArrayList<T>();
			}
		} else if (cls == DoubleCharacters.class) {
			try {
				Type t = new TypeToken<ArrayList<DoubleCharacters>>() {
				}.getType();
				return (ArrayList<T>) new Gson().fromJson(json, t);
			} catch (Exception e) {
				return new ArrayList<T>();
			}
		} else if (cls == MdbgCharacters.class) {
			try {
				ArrayList<T> other = new ArrayList<T>();
				Type t = new TypeToken<ArrayList<MdbgCharacters>>() {
				}.getType();
				return (ArrayList<T>) new Gson().fromJson(json, t);
			} catch (Exception e) {
				return new ArrayList<T>();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> ArrayList<CharacterBaseInfo> readMdbgFile(int lastIndex, Class<T> cls) {
		ArrayList<CharacterBaseInfo> other = new ArrayList<CharacterBaseInfo>();
		ArrayList<T> tmp = readFile(lastIndex, cls);
		if (cls == SingleCharacters.class) {
			if (tmp == null)
				return other;
			other.addAll((ArrayList<SingleCharacters>) tmp);
		} else if (cls == DoubleCharacters.class) {
			if (tmp == null)
				return other;
			other.addAll((ArrayList<DoubleCharacters>) tmp);
		} else if (cls == MdbgCharacters.class) {
			if (tmp == null)
				return other;
			other.addAll((ArrayList<MdbgCharacters>) tmp);
		}
		return other;
	}

}
