/*
 * Runs the dictionary's startup work on a background thread and reports the outcome to a Handler.
 * run chooses between first-install setup (onCreate) and post-update handling (onUpdate) from the
 * stored version values. It then records the version name in the "upgrade" preferences that
 * UpgradeUtil also reads, refreshes the download status of gif and story resources, and extracts
 * bundled data files. continueRun is the shared gate: onCreate clears it on storage failures so
 * run skips the remaining steps, and message -1 is sent only when extraction also succeeds.
 */
package com.minetia.dictionary.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.HttpUtil;
import com.minetia.dictionary.util.RateUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.util.List;

public class StartThread extends Thread {
	/**
	 * Gate for the later steps of run; onCreate clears it when database setup fails, and
	 * setContinueRun can change it from outside.
	 */
	private boolean continueRun = true;
	private Context context;
	private Handler handler;

	public StartThread(Context _context, Handler _handler) {
		context = _context;
		handler = _handler;
	}

	/**
	 * Picks the download and image-resource base URLs once, on a separate thread, from
	 * HttpUtil.isAtHome, so the network check does not block the caller.
	 */
	public static void setDownloadURLAtStart() {
		new ThreadWrap(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				PreferencesWrapper pref = PreferencesWrapper.getInstanse(DicApplication.context);
				Boolean isAtHome = false;
				HttpUtil http = new HttpUtil();
				isAtHome = http.isAtHome();
				if (isAtHome) {
					pref.setPreferenceStringValue( "download_url", pref.getChinaDownloadURL() );
					pref.setPreferenceStringValue( "imageresource_url", "http://assets-cn.example/wcc-ui/" );
				} else {
					pref.setPreferenceStringValue( "download_url", pref.getNotChinaDownloadURL() );
					pref.setPreferenceStringValue( "imageresource_url", "https://assets.example/wcc-ui/" );
				}
				long endTime = System.currentTimeMillis();
				// Integer division, so any check faster than one second logs 0s.
				long costTime = (endTime - startTime)/1000;
				Log.e("isAtHome", "AtHome: " + isAtHome + "  and Spend time : " + costTime + "s");
			}
		}).start();
	}

	public void run() {
		// 获取当前应用的实例
		PreferencesWrapper pref = PreferencesWrapper.getInstanse(context.getApplicationContext());
		//获取当前应用存储的版本号
		int appVersionCode = pref.getPreferenceIntValue( "versionCode" );
		//获取当前应用的版本号
		int newVersionCode = VersionUtil.getVersionCode( context );
		// A missing stored code (0) or a failed database check is treated as a fresh install, so
		// the current version is recorded and full setup runs.
		if (appVersionCode == 0 || (FileUtil.checkDBInvaid(context) == false)) {
			//获取当前应用的版本号
			String appVersionName = VersionUtil.getVersionName( context );
			pref.setPreferenceIntValue( "versionCode", newVersionCode );
			pref.setPreferenceStringValue( "versionName", appVersionName );
			onCreate();
		} else if (appVersionCode < newVersionCode) {
			onUpdate( appVersionCode, newVersionCode );
		}
		//获取已保存的版本号
		String version = context.getSharedPreferences( "upgrade", Context.MODE_PRIVATE ).getString( "version", "" );
		//获取当前版本号
		String curVersionName = VersionUtil.getVersionName( context );
		// The "upgrade"/"version" entry is seeded with the stored versionName only when it is
		// empty; otherwise a stored name lower than the current one, e.g. "1.8.0" (180) against
		// "1.9.1" (191), sets the upgrade_to_version191 flag.
		if( version.equals( "" ) ) {
			saveVersion( pref.getPreferenceStringValue( "versionName" ) );
		} else if( versionToNum( version ) < versionToNum( curVersionName ) ) {
			pref.setPreferenceBooleanValue( "upgrade_to_version191" , true );
			Log.e( "StartThread" , "pref.setPreferenceBooleanValue(Constant.UPGRADE_TO_VERSION191, true);" );
		}

		//检查gif和story资源文件的下载状态
		if (continueRun) {
			checkDownloadFileExist();
		}
		// The version values are rewritten and the ready message is sent only when all required
		// extraction succeeded; otherwise the handler receives nothing from here.
		if (continueRun && unZipFileIfNeed()) {
			//获取当前应用的版本号
			String versionName = VersionUtil.getVersionName( context );
			pref.setPreferenceIntValue( "versionCode", newVersionCode );
			pref.setPreferenceStringValue( "versionName", versionName );
			RateUtil.openTimeAddOne(context);
			
			/*
			 * 启动耗时不足500毫秒时，让线程sleep补足剩余时间，再到MainActivity
			 */
			long MP = System.currentTimeMillis();
			// Pads startup to at least 500 ms after DicApplication.startTime: at 320 ms elapsed
			// the thread sleeps 180 ms before posting message -1.
			if ((MP - DicApplication.startTime) < 500L) {
				try {
					long temp = 500L
							- ((MP - DicApplication.startTime));
					StartThread.sleep(temp);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Message msg = handler.obtainMessage(-1);
			handler.sendMessage(msg);
		}
	}

	public void onCreate() {
		Log.v("Dictionary", "安装后第一次启动");
		long time = System.currentTimeMillis();
		RateUtil.reSetRateData(context);
		FileUtil.initFolder(context);
		int ret = FileUtil.initDatabaseFile(context);
		Log.v("Dictionary", "数据库操作返回值:" + ret);

		// Codes 0 and 1 let startup continue; 2 and 3 stop it, are forwarded as the message's what
		// value for the handler to act on, and skip the remaining setup steps.
		switch (ret) {
		case 0:
		case 1:
			continueRun = true;
			break;
		case 2:
			continueRun = false;
			Message sdCardNoEnough = handler.obtainMessage(ret);
			handler.sendMessage(sdCardNoEnough);
			return;

		case 3:
			continueRun = false;
			Message noSdCard = handler.obtainMessage(ret);
			handler.sendMessage(noSdCard);
			return;
		}

		PreferencesWrapper.getInstanse(context).setDefaultValue();

		String desc = Environment.getExternalStorageDirectory() + "/Dictionary/story/44";
		FileUtil.unZip(context, R.raw.story_44, desc);
	}

	public void onUpdate(int oldVersionCode, int newVersionCode) {
		Log.v("Dictionary", "升级后第一次启动");
		continueRun = true;
		RateUtil.reSetRateData(context);
	}

	public void setContinueRun(boolean continueRun) {
		this.continueRun = continueRun;
	}

	/**
	 * 保存当前的版本号
	 * 
	 * @param version
	 *            版本号
	 * @return 成功返回 true，其他返回 false
	 */
	public final boolean saveVersion(String version) {
		SharedPreferences.Editor editorVersion = context
				.getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit();
		editorVersion.putString("version", version);
		return editorVersion.commit();
	}

	public void checkDownloadFileExist() {
		PreferencesWrapper pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
		// A status of 66 is left alone; otherwise the status becomes 2 when the last gif file
		// exists, 3 when only the zip exists, and 0 in any other case.
		if (pref.getPreferenceIntValue( "downloadingNewGif" ) != 66) {
			File file = new File( Constant.PATH_NEW_GIF_LAST_FILE);
			if (file.exists()) {
				//2,文件存在
				pref.setPreferenceIntValue( "downloadingNewGif", 2 );
			} else if (new File(  Constant.PATH_NEW_GIF_ZIP ).exists()) {
				//3,压缩包存在
				pref.setPreferenceIntValue( "downloadingNewGif", 3 );
			} else {
				// 0其他
				pref.setPreferenceIntValue( "downloadingNewGif", 0 );
			}
		}
		List<Story> storyList = DMPUtil.getDBManager().getAllStory();
		// Each story's status is keyed by its name and its paths by its id; unlike the gif entry,
		// a story with neither folder nor zip keeps its previous status.
		for (Story story : storyList) {
			if (pref.getPreferenceIntValue(story.getName()) != 66) {
				if (new File(String.format(Constant.PATH_STORY_FOLDER, story.getId()) ).exists()) {
					pref.setPreferenceIntValue(story.getName(), 2);
				} else if (new File(String.format(Constant.PATH_STORY_ZIP, story.getId()) ).exists()) {
					pref.setPreferenceIntValue(story.getName(), 3);
				}
			}
		}

	}

	public boolean unZipFileIfNeed() {
		PreferencesWrapper pref = PreferencesWrapper.getInstanse( DicApplication.getContext() );
		
		// The sentence database is extracted and attached only until the status reaches 2; a
		// failed extraction returns false, so run does not report readiness.
		if (pref.getPreferenceIntValue( "downloadingSentence" ) != 2) {
			if (FileUtil.unZip2(R.raw.new_sentence, context.getFilesDir().getParent() + "/databases/" ) ) {
				// 解压成功后挂载例句数据库
				DBManager.getInstance().attachSentectDB();
				pref.setPreferenceIntValue( "downloadingSentence", 2 );
			} else {
				return false;
			}
		}
		int length = 0;
		File pathFile = new File( Constant.PATH_SOUNDS_FOLDER);
		String[] list = pathFile.list();
		// A missing folder or an unreadable listing counts as zero entries, which forces
		// re-extraction below.
		if (pathFile.exists() && null != list) {
			length = list.length;
		}
		if (length < 2067) { // 发音文件数量不足时重新解压
			if ( !FileUtil.unZip2 ( R.raw.shengyinwcc , Constant.PATH_SOUNDS_FOLDER ) ) {
				return false;
			}
		}
		//bonus
		if (!(new File( Constant.PATH_BONUS_LAST_FILE).exists())) {
			// The bonus archive's result is ignored, so it never makes this method fail.
			FileUtil.unZip2(R.raw.bonus, Constant.PATH_BONUS_FOLDER);
		}
		FileUtil.deleteFolder( Constant.PATH_GUIDE_FOLDER );
		return true;
	}
	
	//版本号转化成数字
	private int versionToNum(String version) {
		// Drops the dots and parses the rest: "1.9.1" gives 191 and an empty string gives 0, while
		// any non-digit left over makes Integer.valueOf throw NumberFormatException.
		return version.equals( "" ) ? 0 : Integer.valueOf( version.replace( "." , "" ) ) ;
	}

}
