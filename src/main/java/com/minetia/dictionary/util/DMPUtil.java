/*
 * Static helpers used across the app: toasts drawn with a custom view, shortcuts to a shared
 * preferences wrapper and the data manager, checks for email, user name and password input, font
 * and underline styling, rendering views into bitmaps, and launching the share screen. Each share
 * entry point first asks for storage permission and starts ShareActivity with extras only on a
 * grant. The toast and the preferences wrapper are static fields, so every caller shares one of
 * each.
 */
package com.minetia.dictionary.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.ShareActivity;
import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.wcc.dictionary.R;

import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMPUtil {
    /**
     * Fetched once from the application context when the class first loads. All get/set preference
     * methods below delegate to it directly.
     */
    static PreferencesWrapper pref = PreferencesWrapper.getInstanse(DicApplication.getContext()
            .getApplicationContext());
    /**
     * Keeps the latest toast so a new message can cancel the one still on screen instead of
     * queueing behind it.
     */
    static Toast toast;

    /**
     * Cancels any showing toast, builds a new short one and shows it. It then swaps in a FontTView
     * with the tips_bg3 background, text size 18, minimum height 180 and black centered text, and
     * shows the toast again.
     */
    public static void showWhiteToast(String msg) {
        if (toast != null) {
            toast.cancel();
            toast = Toast.makeText(DicApplication.getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(DicApplication.getContext(), msg, Toast.LENGTH_SHORT);
        }
        toast.show();
        FontTView view = new FontTView(DicApplication.getContext());
        view.setBackgroundResource(R.drawable.tips_bg3);
        view.setTextSize(18);
        view.setMinHeight(180);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setText(msg);
        toast.setView(view);
        toast.show();
    }

    /**
     * Posts showWhiteToast to the given activity's UI thread, for callers running on other
     * threads.
     */
    public static void showWhiteToastOnUIThread(final String msg, Activity context) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showWhiteToast(msg);
            }
        });
    }

    public static IDataManage getDBManager() {
        // Always asks the factory for the manager of type 0.
        return DataManageFactory.getDataManageInstance(0);
    }

    public static void setPreferenceString(String key, String value) {
        pref.setPreferenceStringValue(key, value);
    }

    public static void setPreferenceBool(String key, boolean b) {
        pref.setPreferenceBooleanValue(key, b);
    }

    public static void setPreferenceInt(String key, int value) {
        pref.setPreferenceIntValue(key, value);
    }

    public static String getPreferenceString(String key) {
        return pref.getPreferenceStringValue(key);
    }

    public static boolean getPreferenceBool(String key) {
        return pref.getPreferenceBooleanValue(key);
    }

    public static int getPreferenceInt(String key) {
        return pref.getPreferenceIntValue(key);
    }

    /**
     * log打印工具
     *
     * @param obj
     */
    public static void log(String obj) {
        // Every message goes out at verbose level under the fixed tag "ttt".
        Log.v("ttt", obj);
    }

    /**
     * 绘制下划线
     */
    public static void drawUnderline(TextView textview) {
        // setFlags replaces every existing paint flag with the underline flag alone, so
        // anti-aliasing has to be switched back on in the next line.
        textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textview.getPaint().setAntiAlias(true);

    }

    /**
     * 绘制正常字体
     */
    public static void drawHelveticaNeueNormal(TextView textview) {
        // Each call reads the font file from the app's assets through drawFont.
        drawFont(textview, "fonts/HelveticaNeue-LightCond.otf");
    }

    /**
     * 绘制斜体
     */
    public static void drawHelveticaNeueItaly(TextView textview) {
        drawFont(textview, "fonts/HelveticaNeue-CondensedObl.otf");
    }

    /**
     * 绘制加粗字体
     */
    public static void drawHelveticaNeueBold(TextView textview) {
        drawFont(textview, "fonts/HelveticaNeue-CondensedBold.otf");
    }

    /**
     * 发邮件
     */
    public static void sendEmailForHelp(Context context) {

        // The recipient comes from the resetpsw_tv_emailaddr string resource, and the subject is
        // empty.
        String addr = context.getResources().getString(R.string.resetpsw_tv_emailaddr);
        sendEmail(context, addr, "");
    }

    /**
     * email地址格式校验
     */
    public static boolean isValidEmail(String est) {
        String regex1 = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";
        return matchRegEx(regex1, est) && !isContainBlank(est);
    }

    /**
     * 用户名格式校验
     */
    public static boolean isValidUserName(String est) {

        // The pattern matches any character other than a letter, digit, space, underscore, dot or
        // hyphen, so a single hit such as the "!" in "ab!" rejects the name. A leading space is
        // also rejected, and the length must be 2 to 30.
        String regex = "[^\\p{L}\\p{N} _.\\-]";
        return !matchRegEx(regex, est) && !est.startsWith(" ") && est.length() >= 2 && est.length() <= 30;
    }

    /**
     * 密码格式校验
     */
    public static boolean isValidPsw(String est) {
        // Accepts 6 to 20 characters with no space. "abc def" fails on the space and "abcde" fails
        // on length.
        return est.length() >= 6 && est.length() <= 20 && !isContainBlank(est);
    }

    /**
     * Uses the same bounds as isValidPsw but allows spaces.
     */
    public static boolean isValidPswLength(String est) {
        return est.length() >= 6 && est.length() <= 20;
    }

    public static boolean isEmpty(String est) {
        // Treats a string as empty when it has zero length or merely starts with a space, so "
        // abc" counts as empty. A null argument throws.
        return est.startsWith(" ") || est.length() == 0;
    }

    private static boolean isContainBlank(String str) {
        String regex = " ";
        // Only the ASCII space is checked; tabs and other whitespace pass.
        if (str.contains(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 发邮件
     */
    private static void sendEmail(Context context, String to, String subject) {

        // The message/rfc822 type narrows the chooser to email-handling apps, and the chooser gets
        // no title.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});

        try {

            // An ActivityNotFoundException from this start is caught and reported with a short
            // toast.
            context.startActivity(Intent.createChooser(email, null));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new Typeface from the asset path on every call.
     */
    private static void drawFont(TextView textview, String fontPath) {
        Context context = textview.getContext();
        Typeface trajan = Typeface.createFromAsset(context.getAssets(), fontPath);
        textview.setTypeface(trajan);
    }

    /**
     * 判断字符串中是否存在与正则表达式匹配的内容
     */
    public static boolean matchRegEx(String regStr, String targetStr) {
        // Uses find, so a match anywhere in the string counts, not only a whole-string match. For
        // example, pattern " " against "a b" gives count 1 and returns true.
        int count = 0;
        Pattern pattern = Pattern.compile(regStr);
        Matcher match = pattern.matcher(targetStr);
        while (match.find()) {
            count++;
        }
        return count != 0;
    }


    /**
     * 讲一个View的视图转换成图片 支持ScrollView
     */
    public static Bitmap getBitmapFromView(View v) {

        Bitmap bitmap = null;
        // A view that has not been measured reports height 0. It is given wrap-content params,
        // measured, laid out at the origin and drawn at that size.
        if (v.getMeasuredHeight() <= 0) {
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            // An already measured view is drawn at its measured size and keeps its current bounds.
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }

        return bitmap;
    }

    // 截取scrollview的屏幕
    public static Bitmap getBitmapFromView2(View scrollView) {
        // Follows the same two branches as getBitmapFromView.
        Bitmap bitmap = null;
        // Height is zero,set layout to wrap content.
        if (scrollView.getMeasuredHeight() <= 0) {
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            scrollView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bitmap = Bitmap.createBitmap(scrollView.getMeasuredWidth(),
                    scrollView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            scrollView.layout(0, 0, scrollView.getMeasuredWidth(),
                    scrollView.getMeasuredHeight());
            scrollView.draw(c);
        } else { // Height is not zero.
            bitmap = Bitmap.createBitmap(scrollView.getMeasuredWidth(),
                    scrollView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            scrollView.layout(scrollView.getLeft(), scrollView.getTop(),
                    scrollView.getRight(), scrollView.getBottom());
            scrollView.draw(c);
        }

        return bitmap;
    }

    /**
     * Re-lays the view out at the origin at its current width and height and draws it. Returns
     * null when either size is zero or drawing throws.
     */
    public static Bitmap getBitmapFromView3(View scrollView) {
        Bitmap viewBitmap = null;
        try {
            int w = scrollView.getWidth();
            int h = scrollView.getHeight();
            if(w!=0&&h!=0){
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas CV = new Canvas(bitmap);
                scrollView.layout(0, 0, w, h);
                scrollView.draw(CV);
                viewBitmap = bitmap;
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        return viewBitmap;
    }



    public static Bitmap getBitmapFromView4(Activity context, View scrollView) {

        // Only a view with a positive measured height is drawn; any other view yields null.
        if (scrollView.getMeasuredHeight() > 0) {

            Bitmap bitmap = Bitmap.createBitmap(scrollView.getMeasuredWidth(),
                    scrollView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            scrollView.layout(0, 0, scrollView.getWidth(),
                    scrollView.getHeight());
            scrollView.draw(c);
            return bitmap;
        }

        return null;
    }


    public static Bitmap getBitmapFromViewAndStore(View fullView) {
        if (fullView != null) {
            // Turns on and builds the drawing cache before rendering. The bitmap itself comes from
            // loadBitmapFromView.
            fullView.setDrawingCacheEnabled(true);
            fullView.buildDrawingCache();
            Bitmap bmp = loadBitmapFromView(fullView);
            if (bmp != null) {
                try {
                    // Overwrites the temp share image as a PNG, where the quality value 100 has no
                    // effect because PNG is lossless. A failed write is only printed, and the
                    // bitmap is still returned.
                    FileOutputStream out = new FileOutputStream(Constant.PATH_SHARE_PIC_TEMP);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("", "bitmap is null");
                return null;
            }
            return bmp;
        }
        return null;
    }

    public static Bitmap loadBitmapFromView(View v) {

        if (v == null)
            return null;

        Bitmap screenshot;
        // Uses the laid-out size when both sides are positive. Otherwise measure(0, 0) passes
        // UNSPECIFIED specs, so the view reports its natural content size.
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            v.measure(0, 0);
            screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas c = new Canvas(screenshot);
        // Shifting by the negative scroll offset puts the part currently scrolled into view at the
        // bitmap's top-left.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);

        return screenshot;
    }

    public static void goToShare(final String shareTextStr, final View sv,final CharacterBaseInfo word) {

        // The application context is cast to Activity for the permission request and is also used
        // to start ShareActivity. On a grant, sv is first rendered and stored to the temp share
        // file, then is_share_studyresult 3 is sent, the same value the practice overload uses.
        PermissionHelper.requestStorage((Activity) DicApplication.getContext(),
                new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean isPermission) {
                        if(isPermission){
                            Intent intent = new Intent(DicApplication.getContext(), ShareActivity.class);
                            getBitmapFromViewAndStore(sv);
                            intent.putExtra("share_text", shareTextStr);
                            intent.putExtra("is_share_studyresult", 3);
                            intent.putExtra("key_character_word", word);
                            DicApplication.getContext().startActivity(intent);
                        }
                    }
        });
    }

    //share result.
    public static void goToShare(final int isStudyResult, final int correctNum, final int incorrectNum, final int allWordNum, final Long takeTime, final String shareText) {
        // Passes the caller's isStudyResult through as is_share_studyresult, together with the
        // three counts and the elapsed time. The time is a boxed Long, so it may be null.
        PermissionHelper.requestStorage((Activity) DicApplication.getContext(),
                new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean isPermission) {
                        if(isPermission){
                            Intent intent = new Intent(DicApplication.getContext(), ShareActivity.class);
                            intent.putExtra("incorrectNum", incorrectNum);
                            intent.putExtra("correctNum", correctNum);
                            intent.putExtra("allNum", allWordNum);
                            intent.putExtra("takeTime", takeTime);
                            intent.putExtra("is_share_studyresult", isStudyResult);
                            intent.putExtra("share_text", shareText);
                            DicApplication.getContext().startActivity(intent);
                        }
                    }
        });
    }



    //Share practice.
    public static void goToShare(final boolean isShareWriting,final CharacterBaseInfo characterBaseInfo, final boolean isTc,final String shareText) {
        // Sends the character with the isTc and isShareWriting flags and is_share_studyresult 3.
        PermissionHelper.requestStorage((Activity) DicApplication.getContext(),
                new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean isPermission) {
                        if(isPermission){
                            Intent intent = new Intent(DicApplication.getContext(), ShareActivity.class);
                            intent.putExtra("key_character_word", characterBaseInfo);
                            intent.putExtra("is_character_tc", isTc);
                            intent.putExtra("is_share_writing",isShareWriting);
                            intent.putExtra("share_text", shareText);
                            intent.putExtra("is_share_studyresult", 3);
                            DicApplication.getContext().startActivity(intent);
                        }
                    }
        });
    }


    //Quiz
    public static void goToShare(final String url, final String shareText) {
        // Puts the url under key_screen_shot with is_share_studyresult 4; nothing is rendered
        // here.
        PermissionHelper.requestStorage((Activity) DicApplication.getContext(),
                new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean isPermission) {
                        if(isPermission){
                            Intent intent = new Intent(DicApplication.getContext(), ShareActivity.class);
                            intent.putExtra("key_screen_shot", url);
                            intent.putExtra("share_text", shareText);
                            intent.putExtra("is_share_studyresult", 4);
                            DicApplication.getContext().startActivity(intent);
                        }
                    }
        });
    }

    //notes
    public static void goToShare(final CharacterBaseInfo word, final NoteDataHelper.NoteBean noteBean) {
        // Sends the note and its word under SHARE_NOTE and SHARE_WORD with is_share_studyresult
        // 11.
        PermissionHelper.requestStorage((Activity) DicApplication.getContext(),
                new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean isPermission) {
                        if(isPermission){
                            Intent intent = new Intent(DicApplication.getContext(), ShareActivity.class);
                            intent.putExtra("SHARE_NOTE", noteBean);
                            intent.putExtra("SHARE_WORD", word);
                            intent.putExtra("is_share_studyresult", 11);
                            DicApplication.getContext().startActivity(intent);
                        }
                    }
        });
    }


    /**
     * 把每个单词的首字母大写
     */
    public static String UpperFirstLetter(String text) {
        // Lowercases the whole text, splits it on single spaces and upper-cases each word's first
        // character. Every word gets a space after it, so "hELLO world" gives "Hello World " with
        // a trailing space.
        String[] words = text.toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // An empty word (two spaces, or a leading one) keeps its space.
            if (word.isEmpty()) {
                sb.append(" ");
                continue;
            }
            String first = word.charAt(0) + "";
            String fls = first.toUpperCase();
            Log.e("upperfirstLetter", fls);
            sb.append(fls);
            sb.append(word.substring(1, word.length()));
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String getDefaultDownloadUrl() {
        // Falls back to the default URL string when no download_url preference is stored.
        return PreferencesWrapper.getInstanse(DicApplication.getContext()).getPreferenceStringValue("download_url", "http://dictionary.vendor.example");
    }


}
