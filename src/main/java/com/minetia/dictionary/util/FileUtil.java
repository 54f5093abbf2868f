/*
 * Helpers for the dictionary app's files: unpacking bundled zipped databases into the app's
 * databases folder, checking them, copying them to external storage, deleting trees, reading and
 * writing text, and checking free space, the cache folder and URLs. Every database path is built
 * as the parent of getFilesDir() plus "databases" and a file name. initDatabaseFile first runs
 * initUserInfoDatabaseFile, then checks free space, then calls unZip on a raw resource, then calls
 * checkDBInvaid. checkDBInvaid deletes a file that fails its checks, so a later call extracts it
 * again. All methods but image2byte are static and share no state.
 */
package com.minetia.dictionary.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.wcc.dictionary.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

	public static void initFolder(Context context) {
		// The "databases" folder sits beside the files folder in the app's data folder. mkdir
		// creates only that last level, so its parent must already exist.
		File databaseFolder = new File(context.getFilesDir().getParent(), "databases");
		Log.v("Dictionary", "database path is" + databaseFolder.getAbsolutePath());
		if (!databaseFolder.exists()) {
			databaseFolder.mkdir();
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes depth first. Subfolders go to the File overload, and files are deleted and logged
	 * one by one.
	 */
	public static void deleteFolder(String path) {
		File file = new File(path);
		if (file.exists()) {
			Log.v("FileUtil", file.getAbsolutePath());
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						deleteFolder(f);
					} else {
						Log.v("FileUtil", "deleteFolder" + f.getAbsolutePath() + "   " + f.delete());
					}
				}
			}
			// The folder is deleted only after its contents, because File.delete fails on a folder
			// that still holds entries.
			file.delete();
		}
	}
	
	/**
	 * Same walk as the String overload, but a null argument is skipped.
	 */
	public static void deleteFolder(File file) {
		if (file != null && file.exists()) {
			Log.v("FileUtil", file.getAbsolutePath());
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						deleteFolder(f);
					} else {
						Log.v("FileUtil", "deleteFolder" + f.getAbsolutePath() + "   " + f.delete());
					}
				}
			}
			file.delete();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @return 0 已经存在  1 解压成功 2 解压失败  3 存储空间不足
	 */
	public static int initDatabaseFile(Context context) {
		// The user-info database is prepared first. Its result code is ignored, so only the
		// dictionary database decides the value returned.
		initUserInfoDatabaseFile(context);
		File file = new File(context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "dictionary.db");
		if (file.exists()) {
			Log.v("Dictionary", "数据库文件已经存在");
			return 0;
		} else {
			if (getAvailableInternalMemorySize()) {
				// Extraction alone is not enough. checkDBInvaid must also accept the file. If it
				// does not, the file has already been deleted when 2 is returned.
				if (unZip(context, R.raw.dictionary, file.getParent()) && checkDBInvaid(context)) {
					Log.v("数据库解压成功了吗", file.getParent());
					return 1;
				} else {
					return 2;
				}
			} else {
				return 3;
			}

		}
	}
	
	/**
	 * 
	 * @param context
	 * @return 0 已经存在  1 解压成功 2 解压失败  3 存储空间不足
	 */
	public static int initUserInfoDatabaseFile(Context context) {
		// Unlike dictionary.db, user_info.db gets no size or content check after extraction.
		File file = new File(context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "user_info.db");
		if (file.exists()) {
			Log.v("Dictionary", "UserInfo 数据库文件已经存在");
			return 0;
		} else {
			if (getAvailableInternalMemorySize()) {
				if (unZip(context, R.raw.user_info, file.getParent())) {
					Log.v("数据库解压成功了吗", file.getParent());
					return 1;
				} else {
					return 2;
				}
			} else {
				return 3;
			}

		}
	}
	
	/**
	 * 
	 * @param context
	 * @return 0 已经存在  1 解压成功 2 解压失败  3 存储空间不足
	 */
	public static int initSentenceDatabaseFile(Context context){
		File file = new File(context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "sentence.sqlite");
		if (file.exists()) {
			Log.v("Dictionary", "SENTENCE_DB 数据库文件已经存在");
			return 0;
		} else {
			if (getAvailableInternalMemorySize()) {
				// The sentence archive is read from a zip file on disk at
				// Constant.PATH_SENTENCE_ZIP, not from a raw resource. A missing archive makes
				// unZip return false, so the result is 2.
				if (unZip(Constant.PATH_SENTENCE_ZIP, file.getParent())) {
					Log.v("数据库解压成功了吗", file.getParent());
					return 1;
				} else {
					return 2;
				}
			} else {
				return 3;
			}

		}
	}

	/**
	 * Copies user_info.db into Dictionary/databases on external storage under the same file name.
	 * Failures are only logged inside copyFile.
	 */
	public static void UserInfoDBToSD(Context context) {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Dictionary" + File.separator
				+ "databases";
		String path = context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "user_info.db";
		FileUtil.copyFile(path, sdcard);
		Log.v("Test Folder", path + "\n" + sdcard);
	}

	public static boolean SDCardable() {

		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	/**
	 * Parent folders are created first, because createNewFile fails when the parent is missing. An
	 * existing file is left untouched.
	 */
	public static void createFileIfNeed(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyFile(String from, String to) {
		File fileTo = new File(from);
		// A missing source only logs a stack trace and the method goes on. Opening the stream
		// below then throws FileNotFoundException, which is caught, though the target folder may
		// already have been created.
		if (!fileTo.exists()) {
			try {
				throw new IllegalArgumentException("复制文件失败:源文件不存在");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File tofolder = new File(to);

		if (!tofolder.exists()) {
			tofolder.mkdirs();
		}
		String filename = fileTo.getName();

		// `to` is a folder. The copy keeps the source file's name inside it and overwrites any
		// file of that name.
		File file2 = new File(tofolder, filename);
		FileInputStream in = null;

		try {
			in = new FileInputStream(fileTo);

			FileChannel inChannel = in.getChannel();
			FileChannel outChannel = (new FileOutputStream(file2)).getChannel();
			try {
				// The whole file is copied with one channel transfer from position 0 to the source
				// size.
				inChannel.transferTo(0, inChannel.size(), outChannel);

				inChannel.close();
			} finally {
				outChannel.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					// 关闭流
					in.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unlike copyFile, `toFile` is the full target path. The method returns false without writing
	 * if the target already exists or the source is missing.
	 */
	public static boolean copyFile2(String fromFile, String toFile) {

		File fileTo = new File(toFile);
		File fileFrom = new File(fromFile);
		if (fileTo.exists()) {
			return false;
		}
		if (!fileFrom.exists()) {
			return false;
		}

		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		byte[] bt = null;
		try {
			fosfrom = new FileInputStream(fileFrom);
			// The buffer is sized from available() and filled by a single read, then written out
			// in one call.
			bt = new byte[fosfrom.available()];

			fosfrom.read(bt);

			fosto = new FileOutputStream(toFile);

			fosto.write(bt);
			fosto.flush();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// 关闭流
				if (fosfrom != null) {
					fosfrom.close();
				}
				if (fosto != null) {
					fosto.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public static boolean getAvailableInternalMemorySize() {
		// 获得Internal的路径

		// 获取Internal存储上可用的block数量
		long blockSize;// 单个block的大小
		long availableBlocks;// 可用的block数目

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();

		// 125829120 bytes is 120 × 1024 × 1024. The test is strict: 4096-byte blocks × 30720 free
		// blocks gives exactly 125829120, which returns false.
		final long needMemory = 125829120;
		long available = blockSize * availableBlocks;
		if (available > needMemory) {
			return true;
		} else {

			Log.v("Dictionary", "系统存储剩余空间:" + available / 1024 / 1024 + "M");
			return false;
		}
	}

	/**
	 * Same block arithmetic as the fixed version, but the caller gives the threshold in bytes.
	 * Free space must be strictly greater than it.
	 */
	public static boolean getAvailableInternalMemorySize(long needSpace) {
		// 获得Internal的路径

		// 获取Internal存储上可用的block数量
		long blockSize;// 单个block的大小
		long availableBlocks;// 可用的block数目

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();

		long available = blockSize * availableBlocks;
		if (available > needSpace) {
			return true;
		} else {

			Log.v("Dictionary", "系统存储剩余空间:" + available / 1024 / 1024 + "M");
			return false;
		}
	}

	/**
	 * Returns false at once if the archive file is missing, and false on any exception while
	 * extracting. The output folder's mkdirs result is only logged.
	 */
	public static boolean unZip(String unZipfileString, String outPathString) {
		File zipfile = new File(unZipfileString);
		if (!zipfile.exists()) {
			return false;
		}

		File outPathfile = new File(outPathString);
		if (!outPathfile.exists()) {
			if (outPathfile.mkdirs()) {

				Log.v("Dictionary", "解压目标文件夹创建" + true);
			} else {
				Log.v("Dictionary", "解压目标文件夹创建" + false);
			}

		}
		byte[] buffer = new byte[4096];// 读写缓冲区
		int len = 0;
		ZipInputStream zipIn = null;
		InputStream is = null;
		try {
			is = new FileInputStream(zipfile);
			zipIn = new ZipInputStream(is);
			ZipEntry ze;
			while ((ze = zipIn.getNextEntry()) != null) {
				// Entries under "__MACOSX/" are skipped at any depth in the path.
				if (ze.getName().contains("__MACOSX/")) {
					continue;
				}
				String filename = null;
				// Folder paths are dropped: "a/b/c.db" is written as "c.db" directly in the output
				// folder. A later entry with the same last name overwrites an earlier one.
				String[] parts = ze.getName().split("/");

				if (parts.length == 1) {
					filename = parts[0];
				} else {
					filename = parts[parts.length - 1];

				}

				// For any entry whose path contains ".gif", everything from the first dot of the
				// file name is removed. "icon.gif" becomes "icon" and "a.b.gif" becomes "a".
				if (ze.getName().contains(".gif")) {

					String[] names = filename.split("\\.");
					String name = names[0];
					filename = name;
				}
				File extFile = new File(outPathfile, filename);
				Log.v("Dictionary", "zipfile path:" + extFile.getAbsolutePath());
				// Directory entries create nothing, because all files are written flat into the
				// output folder.
				if (ze.isDirectory()) { // 是目录
				} else {
					// 是文件
					createFileIfNeed(extFile.getAbsolutePath());

					FileOutputStream output = new FileOutputStream(extFile);
					try {
						// ZipInputStream.read returns -1 at the end of the current entry, so this
						// loop copies exactly one entry's bytes.
						while ((len = zipIn.read(buffer)) > 0) {
							output.write(buffer, 0, len);
						}
					} finally {
						output.close();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipIn != null) {
				try {
					zipIn.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Reads the archive from a raw resource. Name handling is the same as in the file-based unZip.
	 */
	public static boolean unZip(Context context, int rawID, String outPathString) {

		File outPathfile = new File(outPathString);
		if (!outPathfile.exists()) {
			boolean mkdir = outPathfile.mkdirs();
			Log.v("Dictionary", "解压目标文件夹创建" + mkdir);
		}
		byte[] buffer = new byte[4096];// 读写缓冲区
		int len = 0;
		ZipInputStream zipIn = null;
		InputStream is = null;
		boolean success = false;

		try {
			is = context.getResources().openRawResource(rawID);
			zipIn = new ZipInputStream(is);
			ZipEntry ze;
			while ((ze = zipIn.getNextEntry()) != null) {
				if (ze.getName().contains("__MACOSX/")) {
					continue;
				}
				String filename = null;
				String[] parts = ze.getName().split("/");

				if (parts.length == 1) {
					filename = parts[0];
				} else {
					filename = parts[parts.length - 1];

				}

				if (ze.getName().contains(".gif")) {

					String[] names = filename.split("\\.");
					String name = names[0];
					filename = name;
				}

				File extFile = new File(outPathfile, filename);
				Log.v("Dictionary", "zipfile path:" + extFile.getAbsolutePath());
				if (ze.isDirectory()) { // 是目录
				} else {
					// 是文件
					createFileIfNeed(extFile.getAbsolutePath());

					FileOutputStream output = new FileOutputStream(extFile);
					try {
						while ((len = zipIn.read(buffer)) > 0) {
							output.write(buffer, 0, len);
						}
					} finally {
						output.close();
					}
				}

			}
			// success becomes true only after every entry is written, so any failure part-way
			// leaves it false.
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both return statements in this finally block take over the method's result. Any
			// exception from the try, unchecked ones included, is dropped, and the method returns
			// success, which is false in that case.
			if (zipIn != null) {
				try {
					zipIn.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			try {
				if (is != null) {
					is.close();
				}
				return success;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Same as unZip(Context, int, String), using the application context from DicApplication.
	 */
	public static boolean unZip2(int rawID, String outPathString) {

		return unZip(DicApplication.getContext(), rawID, outPathString);
	}

	/**
	 * Replaces the whole file with the text, encoded in the platform default charset. Errors are
	 * only printed.
	 */
	public static void writeStringToFile(String filePath, String content) {
		createFileIfNeed(filePath);
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(filePath);
			try {
				outStream.write(content.getBytes());
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String readStringFromFile(String filePath) {

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		byte[] buffer = new byte[10240];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			// 打开文件
			in = new FileInputStream(file);
			int len = 0;

			// 读取文件内容
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// The bytes are decoded with the platform default charset. A missing file or a read
			// error gives null.
			return bytes.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	public static void DictionaryDBToSD(Context context) {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Dictionary" + File.separator
				+ "databases";
		String path = context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "dictionary.db";
		FileUtil.copyFile(path, sdcard);
		Log.v("Test Folder", path + "\n" + sdcard);
	}

	/**
	 * The Runnable is handed to ThreadUtil.run. It stores 2 under `key` when lastFile already
	 * exists or extraction succeeds, and 3 when extraction fails. An empty lastFile always
	 * triggers extraction.
	 */
	public static void unZipIfNeed(final String lastFile, final String unzipFolder, final int resID, final String key) {
		ThreadUtil.run(new Runnable() {

			@Override
			public void run() {

				PreferencesWrapper preferencesWrapper = PreferencesWrapper.getInstanse(DicApplication.getContext());

				if (TextUtils.isEmpty(lastFile) || !(new File(lastFile).exists())) {
					// 文件不存在，要解压
					if (FileUtil.unZip(DicApplication.getContext(), resID, unzipFolder)) {
						// Only the "downloadingSentence" key attaches the sentence database
						// through DBManager, and only after a successful extraction.
						if (key.equals("downloadingSentence")) {
							DBManager.attachSentectDB();
						}
						preferencesWrapper.setPreferenceIntValue(key, 2);
					} else {
						preferencesWrapper.setPreferenceIntValue(key, 3);
					}
				} else {
					// 文件存在了
					preferencesWrapper.setPreferenceIntValue(key, 2);
				}

			}
		});
	}

	/**
	 * Uses the external cache folder when external storage is mounted, and internal cache
	 * otherwise.
	 */
	public static String getCacheDir(Context context) {
		if (SDCardable()) {
			return context.getExternalCacheDir().getPath();
		}
		return context.getCacheDir().getPath();
	}

	/**
	 * Same choice as getCacheDir, returned as a File.
	 */
	public static File getCacheDirFile(Context context) {
		if (SDCardable()) {
			return context.getExternalCacheDir();
		}
		return context.getCacheDir();
	}

	/**
	 * Only HTTP 200 counts. Redirects, other codes, malformed URLs and I/O errors all give false.
	 * The connection is closed once the code is read.
	 */
	public static boolean checkURL(String path) {

		try {
			URL url = new URL(path);
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			int response_code;
			try {
				response_code = ucon.getResponseCode();
			} finally {
				ucon.disconnect();
			}

			if (response_code == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Reads any file fully into memory. This one is an instance method, and it returns null if the
	 * file cannot be opened or read.
	 */
	public byte[] image2byte(String path) {
		byte[] data = null;
		FileInputStream input = null;
		try {
			input = new FileInputStream(new File(path));
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numBytesRead = 0;
			while ((numBytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, numBytesRead);
			}
			data = output.toByteArray();
			output.close();
			input.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	public static boolean checkDBInvaid(Context context) {
		File file = new File(context.getFilesDir().getParent() + File.separator + "databases" + File.separator + "dictionary.db");

		Log.v("ttt", "检测DB开始");
		// The size is in MiB and the gap from 45 is cut to an int. 48.7 gives 3 and passes, 39.5
		// gives 5 and passes, 51.9 gives 6 and fails. A missing file has length 0, so the gap is
		// 45.
		float fileSize = file.length() * 1f / 1024f / 1024f;
		int delFileSize = (int) Math.abs(fileSize - 45f);
		boolean dbEffect = false;
		if (file.exists() && delFileSize <= 5) {
			dbEffect = true;
			try {
				List<String> tables = Arrays.asList("tb_story", "tb_single_characters", "tb_double_characters", "tb_mdbg",
						"tb_product", "tb_blog", "tb_radicals");
				for (String table : tables) {
					// Each of the seven tables must have at least one row with is_delete = 0. A
					// zero count or any exception, such as a missing table, marks the database
					// invalid.
					String sql = "select count(*) from " + table + " where is_delete = 0";
					List<ContentValues> list = DicApplication.getDbManager().getValuesList(sql);
					ContentValues cv = list.get(0);
					int count = cv.getAsInteger("count(*)");
					if (count == 0) {
						dbEffect = false;
						Log.v("ttt", "DB内容不对");
						break;
					}
				}

			} catch (Exception e) {
				dbEffect = false;
			}
		} else {
			Log.v("ttt", "DB不存在或者大小不对");
		}
		// The database is closed through DBManager before deleting the file, so initDatabaseFile
		// extracts it again on its next call.
		if (!dbEffect) {
			Log.v("ttt", "DB无效");
			DBManager.closeDatabase();
			deleteFile(file.getPath());
		} else {
			Log.v("ttt", "DB有效");
		}
		return dbEffect;
	}

}
