/*
 * Runs versioned upgrade steps once after the app's version name changes. The last handled version
 * name is kept in the "upgrade" preferences under "version", and isNeedUpgrade compares it with
 * the installed version name. upgrade runs every registered step whose version lies above the
 * stored one and at or below the installed one, and saves the installed version only if all of
 * them succeeded. Subclasses fill mArrayFuncs in InitUpdateFunctions.
 */
package com.minetia.dictionary.updateDB;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

public abstract class UpgradeUtil {
	
	//单次升级的类
	public static interface IUpgradFunction {
		/**
		 * Returns false to report a failed step; the runner still executes the remaining steps but
		 * then leaves the stored version unchanged.
		 */
		public abstract boolean exec(UpgradeUtil super_class);
	}
	
	
	
    public static final String prefsName = "upgrade";
 
    public static final String version = "version";
    
    
    /**
     * Must be filled in ascending version order, since upgrade runs the matching steps in list
     * order.
     */
    public  ArrayList<Pair<String , IUpgradFunction >> mArrayFuncs ;
 
    
    private  Context context;
 

    public UpgradeUtil(Context context){
        super();
        this.context = context;
        mArrayFuncs = new ArrayList<Pair<String , IUpgradFunction >>();
    }
    
    public abstract void InitUpdateFunctions();
 
    public final boolean isNeedUpgrade(){
        String newVersion = getNewVersion();
        int oldVersionNum = versionToNum( getOldVersion() ) ;
        int newVersionNum = versionToNum( newVersion ) ;   
        System.out.println( "oldVersionNum=" + oldVersionNum +  "|newVersionNum=" +newVersionNum) ;
		// Example: stored "1.8.0" (180) against installed "1.9.1" (191) returns true, while an
		// equal or lower installed number returns false.
		if( oldVersionNum == newVersionNum ) {
			System.out.println( "oldVersionNum == newVersionNum" ) ;
			return false;
		} else if( oldVersionNum < newVersionNum ) {
			System.out.println( "oldVersionNum<newVersionNum" ) ;
			Log.v( "isNeedUpgrade" , "是否需要升级:oldVersionnum" + oldVersionNum + "--------newVersionNum" + newVersionNum );
			return true;
		} else if( oldVersionNum > newVersionNum ) {
			System.out.println( "oldVersionNum>newVersionNum" ) ;
        	return false;
        }
        
        return false;
    }
 
    public boolean upgrade(){
        int oldVersionNum = versionToNum( getOldVersion() ) ;
        int newVersionNum = versionToNum( getNewVersion() ) ;
        System.out.println() ;
        ArrayList<Pair<String,IUpgradFunction>> lstFuncs = new ArrayList<Pair<String,IUpgradFunction>>();
        for (int i = 0; i < mArrayFuncs.size(); i++) {
        	int tempVersion = versionToNum(mArrayFuncs.get(i).first);

            System.out.println( "i=" + i + "| tempVersion=" + tempVersion ) ;
            Log.e("tempVersion", String.valueOf(tempVersion));
            Log.e("oldVersionNum", String.valueOf(oldVersionNum));
            Log.e("newVersionNum", String.valueOf(newVersionNum));
        	// Half-open window: with stored "2.4.1" (241) and installed "2.5.1" (251), a step
        	// tagged "2.4.1" is skipped and steps tagged "2.5.1" run.
        	if(tempVersion > oldVersionNum
				&& tempVersion <= newVersionNum)
        		lstFuncs.add( mArrayFuncs.get(i) );

			Log.e( "mArrayFuncs" , mArrayFuncs.toString() );
		}
        
        boolean bflag = true ;
        
        for (int i = 0; i < lstFuncs.size(); i++) {
			if( !lstFuncs.get( i ).second.exec( this ) ) {
				bflag = false ;
			}
		}
        
        // On any failure nothing is saved, so the same steps are tried again on the next call.
        return bflag ? saveVersion( getNewVersion() ) : bflag ;
    }
    
    
    //版本号转化成数字
    private int versionToNum(String version) {
		return version.equals( "" ) ? 0 : Integer.valueOf( version.replace( "." , "" ) ) ;
	}
    
    
    
 
 
    public final String getOldVersion(){
		String oldVersion = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE).getString(version, getNewVersion());
		System.out.println("oldVersion=" + oldVersion);
        return oldVersion ;
    }
 
 
    //获得当前app版本
    public final String getNewVersion(){
        PackageManager pm = context.getPackageManager();
        String appVersion = "" ;
        try {
			appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			Log.i("getNewVersion", " appVersion:" + appVersion );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return appVersion;
    }
 
    public final boolean saveVersion(String version){
    	SharedPreferences.Editor editorVersion = context.getSharedPreferences(UpgradeUtil.prefsName, Context.MODE_PRIVATE).edit();
    	editorVersion.putString(UpgradeUtil.version, version);
    	return editorVersion.commit() ;
    }

}
