/*
 * Inflates the radical item layout into this LinearLayout and fills its three text views from a
 * Radicals record: the character, its pinyin with or without tone marks, and its English meaning.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.model.table.Radicals;
import com.minetia.wcc.dictionary.R;

public class RadicalsView extends LinearLayout {

    TextView tv_sc;
    TextView tv_pinyin;
    TextView tv_defin;

    public RadicalsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_radicals, this, true);
        tv_sc = (TextView) findViewById(R.id.tv_sc);
        tv_pinyin = (TextView) findViewById(R.id.tv_pinyin);
        tv_defin = (TextView) findViewById(R.id.tv_defin);

    }

    /**
     * A null record leaves the previous texts in place. showTone picks getPinyinTone over
     * getPinyin, and each value becomes a string by concatenation with an empty string.
     */
    public void setRadicals(Radicals radicals, boolean showTone) {
        if (radicals != null) {
            tv_sc.setText("" + radicals.getSc());
            if (!showTone)
                tv_pinyin.setText("" + radicals.getPinyin());
            else
                tv_pinyin.setText("" + radicals.getPinyinTone());
            tv_defin.setText("" + radicals.getEnglish());
        }
    }
}
