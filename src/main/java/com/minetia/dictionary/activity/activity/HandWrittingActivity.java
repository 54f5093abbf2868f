/*
 * Shows handwriting-input setup steps in which part of two instruction strings is underlined,
 * coloured blue and made clickable. The first highlighted part opens a store listing for a
 * handwriting keyboard through an ACTION_VIEW intent. The second starts an email to the
 * highlighted address through ActivityUtil.toEmail.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.minetia.core.util.ActivityUtil;
import com.minetia.wcc.dictionary.R;

public class HandWrittingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwritting);

        // 文字显示不同样式
        TextView tv_step_one = (TextView) findViewById(R.id.tvStepOneDes);
        String wait = getResources().getString(R.string.handwritting_Des_Download);
        final String download = getResources().getString(R.string.handwritting_Download_str);
        SpannableString spanString = new SpannableString(wait);

        // The span range is the first occurrence of download inside wait, so the resource strings
        // must contain it; otherwise indexOf gives -1 and setSpan rejects the range. All three
        // spans use that same range.
        spanString.setSpan(new UnderlineSpan(), wait.indexOf(download), wait.indexOf(download) + download.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(com.belvirel.core.api.R.color.blue)), wait.indexOf(download), wait.indexOf(download) + download.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent itHandDown = new Intent("android.intent.action.VIEW");
                itHandDown.setData(Uri.parse("https://play.google.com/"
                        + "store/apps/details?id=com.google.android.apps.handwriting.ime&hl=en"));
                startActivity(itHandDown);
            }
        }, wait.indexOf(download), wait.indexOf(download) + download.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpan.
        tv_step_one.setMovementMethod(LinkMovementMethod.getInstance());
        tv_step_one.setText(spanString);

        TextView tv_step_three = (TextView) findViewById(R.id.tvStepThreeDes);
        String waitStep3 = getResources().getString(R.string.handwritting_Des_B);
        // Declared final so the click handler can capture it; the same text serves as both the
        // highlighted range and the recipient address.
        final String emailStr = getResources().getString(R.string.handwritting_Des_B_email);
        SpannableString spanStringStep3 = new SpannableString(waitStep3);

        spanStringStep3.setSpan(new UnderlineSpan(), waitStep3.indexOf(emailStr), waitStep3.indexOf(emailStr) + emailStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStringStep3.setSpan(new ForegroundColorSpan(getResources().getColor(com.belvirel.core.api.R.color.blue)), waitStep3.indexOf(emailStr), waitStep3.indexOf(emailStr) + emailStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStringStep3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Subject and body are passed as empty strings.
                ActivityUtil.toEmail(HandWrittingActivity.this, emailStr, "", "");
            }
        }, waitStep3.indexOf(emailStr), waitStep3.indexOf(emailStr) + emailStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_step_three.setMovementMethod(LinkMovementMethod.getInstance());
        tv_step_three.setText(spanStringStep3);

    }


}
