/*
 * Supplies the configuration, upgrade and message-lookup endpoints that the base upgrade service
 * needs, reading each base URL from the app's preferences, and names the dialog activity it opens;
 * showDialog launches that activity with the upgrade details and then stops this service.
 */
package com.minetia.dictionary.service;

import android.content.Intent;

import com.minetia.core.upgrade.BaseUpgradeService;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.UpdateDialogNew;

public class UpgradeAppService extends
        BaseUpgradeService{

    @Override
    protected String getAppConfigURL() {
        return PreferencesWrapper.getInstanse(DicApplication.getContext().getApplicationContext()).getAppConfigURL();
    }

    @Override
    protected String getUpgradeURL() {
        return PreferencesWrapper.getInstanse(DicApplication.getContext().getApplicationContext()).getUpgradeURL();
    }

    @Override
    protected String getI18NURL() {
        // Appends a fixed path to the stored base URL, so a base of "B" yields
        // "B/message/ws/tools/messages/i18nErrcode".
        return String.format( "%s/message/ws/tools/messages/i18nErrcode" ,
                PreferencesWrapper.getInstanse(DicApplication.getContext().getApplicationContext()).getI18NURL());
    }

    @Override
    protected Class<UpdateDialogNew> getDialogClass() {
        return UpdateDialogNew.class;
    }

    public void showDialog( int type ,  String message , String  newPackageName ) {
        Intent intent = new Intent( this , getDialogClass() );
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) ;
        intent.putExtra( "type" , type );
        intent.putExtra( "message" , message );
        intent.putExtra( "newPackageName" , newPackageName );
        startActivity( intent ) ;
        // The service ends itself once the dialog activity has been launched.
        stopSelf();
    }

    @Override
    protected String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    protected String getDeviceLang() {
        return "en_US";
    }

    @Override
    protected String getLanguageFlag() {
        return "";
    }

    @Override
    protected long getUpdateStringLastTime() {
        return 1529998842540l;
    }

}
