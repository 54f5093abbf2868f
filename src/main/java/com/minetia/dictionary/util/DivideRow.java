/*
 * Splits a sequence of Chinese characters or radicals into display rows that fit the screen width.
 * The constructor sets up two text paints, a minimum cell width and the row width, choosing
 * dimension resources by the type code and by the static reader flag. Both row builders measure
 * each item with getTextWidth and start a new row whenever the running width would pass the row
 * width. Each item becomes a CharacterBean carrying its character, pinyin and ids, and the result
 * is a list of rows. The reader flag is static, so it needs to be set before an instance is built
 * and used.
 */
package com.minetia.dictionary.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.RadicalActivity;
import com.minetia.dictionary.model.CharacterBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class DivideRow {

	public enum SizeType {SMALL, NORMAL, LAGER, RADICAL};

	private Context context;
	private boolean isAdvanced;
	/**
	 * When true, traditional forms are measured instead of simplified ones.
	 */
	private boolean isTc;
	/**
	 * Read once from the tone_display preference; it picks tone-marked pinyin over numbered pinyin
	 * when measuring.
	 */
	private boolean isToneDisplay;
	/**
	 * Leftover width set by getRowListByRadical; see there.
	 */
	public  int padding;

	/**
	 * Shared by all instances: it selects the reader text sizes in the constructor and makes
	 * countPinyinRect measure the real pinyin.
	 */
	public static boolean isReaderActivity=false;
	
	/**
	 * Font size plus 2dp; cells not measured for sentence division are never narrower than this.
	 */
	private float minCharWidth;
	private float rowWidth;
	/**
	 * Width of the extra view shown beside an advanced item; half of it is added to that item's
	 * width.
	 */
	private float viewWidth;
	private TextPaint characterTextPaint;
	private TextPaint pinyinTextPaint;

	public DivideRow(Context context, boolean isAdvanced, boolean isTc,
			int type) {
		this.context = context;
		this.isAdvanced = isAdvanced;
		this.isTc = isTc;
		isToneDisplay = BaseActivity.pref
				.getPreferenceBooleanValue("tone_display");
		int size_cha_dimen = 0;

		// Default pinyin size, kept only for types above 2.
		int txt_pinyin_dimen = R.dimen.tv_radicall_pinyinl_size;

		// Types 0 and 1 share the small sizes, 2 uses the normal ones, and any other value uses
		// the large character size.
		if (type == 0 || type == 1) {
			txt_pinyin_dimen = R.dimen.tv_radicall_pinyins_size;
			size_cha_dimen = R.dimen.tv_radicals_chars_size;
		} else if (type == 2) {
			txt_pinyin_dimen = R.dimen.tv_radicall_pinyinn_size;
			size_cha_dimen = R.dimen.tv_radicaln_chars_size;
		} else {
			size_cha_dimen = R.dimen.tv_radicall_chars_size;
		}

		// In the reader, the only change is the smaller pinyin size for type 0; the other branches
		// repeat the values chosen above.
		if (isReaderActivity) {
			if (type == 0) {
				txt_pinyin_dimen = R.dimen.tv_smalls_pinyin_size;
			} else if (type == 1) {
				txt_pinyin_dimen = R.dimen.tv_radicall_pinyins_size;
			} else if (type == 2) {
				txt_pinyin_dimen = R.dimen.tv_radicall_pinyinn_size;
				size_cha_dimen = R.dimen.tv_radicaln_chars_size;
			} else {
				size_cha_dimen = R.dimen.tv_radicall_chars_size;
			}
		}

		float fontSize = context.getResources().getDimension(size_cha_dimen);
		float fontPinyinSize = context.getResources().getDimensionPixelSize(
				txt_pinyin_dimen);// 拼音字体大小
		// For a 30px font at density 2 this gives 34px.
		minCharWidth = fontSize + context.getResources().getDisplayMetrics().density * 2;


		characterTextPaint = new TextPaint();
		characterTextPaint.setTextSize(fontSize);
		characterTextPaint.setTextAlign(Paint.Align.CENTER);
		characterTextPaint.setAntiAlias(true);
		pinyinTextPaint = new TextPaint();
		pinyinTextPaint.setTextSize(fontPinyinSize);
		pinyinTextPaint.setTextAlign(Paint.Align.CENTER);
		pinyinTextPaint.setAntiAlias(true);

		// Screen width less three left paddings, e.g. 1080 - 3 * 16 = 1032px.
		if (context instanceof RadicalActivity)
			rowWidth = context.getResources().getDisplayMetrics().widthPixels
					- context.getResources().getDimension(R.dimen.paddingLeft) * 3;
		else
			rowWidth = context.getResources().getDisplayMetrics().widthPixels
					- context.getResources().getDimension(R.dimen.paddingLeft) * 3;

		viewWidth = context.getResources().getDimension(R.dimen.owl_width);
	}

	/**
	 * Width comes from the glyph bounds, height from the font metrics top and bottom, so every
	 * rect spans the full line height.
	 */
	private Rect countTextRect(String text, TextPaint textPaint) {
		Rect rect = new Rect();
		
		// getTextBounds() will ignore leading and trailing spaces.
		if(" ".equals(text)){
		    rect.left = 0;
		    rect.right = (int) context.getResources().getDimension(R.dimen.space_width); 
		} else {
		    textPaint.getTextBounds(text, 0, text.length(), rect);
		}
		
		rect.top = textPaint.getFontMetricsInt().top;
		rect.bottom = textPaint.getFontMetricsInt().bottom;
		return rect;
	}
	
	/**
	 * Outside the reader the pinyin is ignored and the fixed sample "no   meaning" is measured, so
	 * every item gets the same pinyin width; in the reader an empty pinyin is measured as "a" so
	 * the cell still leaves room for it.
	 */
	private Rect countPinyinRect(String text, TextPaint textPaint) {
		if(isReaderActivity){
			if(!TextUtils.isEmpty(text)){
				return countTextRect(text, textPaint);
			}else{
				text ="a";
				return countTextRect(text, textPaint);
			}
		}			
		else{
			text="no   meaning";
			return countTextRect(text, textPaint);
		}
	}

	/**
	 * Character width is the glyph width times 1.3 and pinyin width the measured width times 1.1.
	 * Example: glyph 40 gives 52, pinyin 50 gives 55, minCharWidth 44, so the cell is 55; if
	 * advanced with viewWidth 20 it becomes 55 + 10 + 1 = 66.
	 */
	private float getTextWidth(String textCharacter,
			String textPinyin, boolean isAdvanced,boolean isSentenceDivide) {
		Rect bounds;
		float charWidth, pinyinWidth, textWidth;
		bounds = countTextRect(textCharacter, characterTextPaint);
		charWidth = bounds.width() * 1.3f;
		bounds = countPinyinRect(textPinyin, pinyinTextPaint);
		pinyinWidth = bounds.width() * 1.1f;

		textWidth = charWidth;
		// sentence division uses the bare character width
		if (!isSentenceDivide) {
			// Otherwise the cell is widened to minCharWidth, then to the pinyin width, whichever
			// is larger.
			if (textWidth < minCharWidth)
				textWidth = minCharWidth;
			if (pinyinWidth > textWidth)
				textWidth = pinyinWidth;
		}
		if (isAdvanced)
			return textWidth + (viewWidth / 2) + 1;
		return textWidth;
	}

	/**
	 * Stores each radical's English name in both pinyin fields, so in the reader the label's width
	 * is what gets measured.
	 */
	public ArrayList<ArrayList<CharacterBean>> getRowListByRadical(
			ArrayList<Radicals> radicals) {
		ArrayList<ArrayList<CharacterBean>> rowList = new ArrayList<ArrayList<CharacterBean>>();
		ArrayList<CharacterBean> charList = new ArrayList<CharacterBean>();
		CharacterBean tempCharacter;
		float rowAccumulatedWidth = 0;
		float addLength = 0;
		String rc="";
		// The second id counts up from 100000, once per item within a single call.
		int dynamicID=100000;
		for (int i = 0; i < radicals.size(); i++) {
			tempCharacter = new CharacterBean(i,dynamicID++);
			rc= radicals.get(i).getEnglish();
			Radicals mRadical =radicals.get(i);
			tempCharacter.setSc(mRadical.getSc());
			tempCharacter.setTc(mRadical.getTc());
			tempCharacter.setPinyinNum(rc);
			tempCharacter.setPinyinTone(rc);
			tempCharacter.setId(mRadical.getId());
			tempCharacter.setAdvanced(false);
			if (isTc)
				addLength = getTextWidth(tempCharacter.getTc(),
						tempCharacter.getPinyinNum(), tempCharacter.isAdvanced(),false);
			else
				addLength = getTextWidth(tempCharacter.getSc(), 
						tempCharacter.getPinyinNum(), tempCharacter.isAdvanced(),false);
			// Overwritten for each radical, so getPadding reports rowWidth modulo the last
			// radical's width, e.g. 1032 % 100 = 32.
			padding=(int) (rowWidth % addLength);
			rowAccumulatedWidth += addLength;
			// An item that would push the row past rowWidth starts the next row, whose running
			// width restarts at that item. With rowWidth 300 and 100px items, three fit (300 is
			// not greater than 300) and the fourth opens a new row.
			if (rowAccumulatedWidth > rowWidth) {
				rowList.add(charList);
				charList = new ArrayList<CharacterBean>();
				rowAccumulatedWidth = addLength;
			}
			charList.add(tempCharacter);
		}

		// The last row is added even when it is empty, so an empty input still yields one row.
		rowList.add(charList);

		return rowList;
	}

	/**
	 * Lays out dictionary words one character at a time; UndiscernWord entries are measured with
	 * the bare character width, all others with pinyin and the minimum width.
	 */
	public ArrayList<ArrayList<CharacterBean>> getRowList(
			ArrayList<CharacterBaseInfo> characterBaseInfos) {

		ArrayList<ArrayList<CharacterBean>> rowList = new ArrayList<ArrayList<CharacterBean>>();

		ArrayList<CharacterBean> charList = new ArrayList<CharacterBean>();
		CharacterBean tempCharacter;
		
		int dynamicID=100000;
		float addLength = 0;
		float rowAccumulatedWidth = 0;
		for (int i = 0; i < characterBaseInfos.size(); i++) {
			CharacterBaseInfo characterInfo = characterBaseInfos.get(i);
			if (characterInfo instanceof UndiscernWord) {
				//处理识别不出来的词
				for (int j = 0; j < characterInfo.getSc().length(); j++) {
					// i * 50 + j keeps these ids distinct only while each word has fewer than 50
					// characters.
					tempCharacter = new CharacterBean(i * 50 + j,dynamicID++);
					// Only the simplified character is set for these entries.
					tempCharacter.setSc(characterInfo.getSc().substring(j, j + 1));
					if (isTc)
						addLength = getTextWidth(tempCharacter.getTc(),
								tempCharacter.getPinyinNum(), tempCharacter.isAdvanced(),true);
					else
						addLength = getTextWidth(tempCharacter.getSc(),
								tempCharacter.getPinyinNum(), tempCharacter.isAdvanced(),true);
					// Same row break as in getRowListByRadical.
					rowAccumulatedWidth += addLength;
					if (rowAccumulatedWidth > rowWidth) {
						rowList.add(charList);
						charList = new ArrayList<CharacterBean>();
						rowAccumulatedWidth = addLength;
					}
					charList.add(tempCharacter);
				}
				//识别不出的处理到此为止
			} else {
				//处理正常的字
				SparseIntArray advancedIndexList = new SparseIntArray();
				if(characterInfo instanceof MdbgCharacters){
					MdbgCharacters mdbgCharacters = (MdbgCharacters) characterInfo;
					String advancedTmp[] = null;
					if(isTc&&!TextUtils.isEmpty(mdbgCharacters.getUn_top_tc()))
						advancedTmp =mdbgCharacters.getUn_top_tc().split(",");
					else if(!isTc&&!TextUtils.isEmpty(mdbgCharacters.getUn_top_sc()))
						advancedTmp = mdbgCharacters.getUn_top_sc().split(",");
					if(isAdvanced&&advancedTmp!=null)
						for(int j= 0; j< advancedTmp.length; j++)
							advancedIndexList.put(j,Integer.valueOf(advancedTmp[j]));
					}

				// Each pinyin string holds one space-separated syllable per character; characters
				// past the syllable count get no syllable set here.
				String[] pinyinToneArray = characterInfo.getPinyinTone().split(" ");
				String[] pinyinNumArray = characterInfo.getPinyinNum().split(" ");
				for (int j = 0; j < characterInfo.getSc().length(); j++) {
					tempCharacter = new CharacterBean(i * 50 + j,dynamicID++);
					tempCharacter.setSc(characterInfo.getSc().substring(j, j + 1));
					// The traditional string must be at least as long as the simplified one, or
					// substring throws.
					tempCharacter.setTc(characterInfo.getTc().substring(j,j + 1));
					if (j < pinyinNumArray.length) {
						tempCharacter.setPinyinNum(pinyinNumArray[j]);
					}

					if (j < pinyinToneArray.length) {
						tempCharacter.setPinyinTone(pinyinToneArray[j]);
					}

					// Measures the traditional or simplified character with tone-marked or
					// numbered pinyin, as the two flags select.
					if (isTc && isToneDisplay)
						addLength = getTextWidth(tempCharacter.getTc(),
								tempCharacter.getPinyinTone(), tempCharacter.isAdvanced(),false);
					else if (isTc && !isToneDisplay)
						addLength = getTextWidth(tempCharacter.getTc(),
								tempCharacter.getPinyinNum(), tempCharacter.isAdvanced(),false);
					else if (!isTc && isToneDisplay)
						addLength = getTextWidth(tempCharacter.getSc(),
								tempCharacter.getPinyinTone(), tempCharacter.isAdvanced(),false);
					else if (!isTc && !isToneDisplay)
						addLength = getTextWidth(tempCharacter.getSc(), 
								tempCharacter.getPinyinNum(), tempCharacter.isAdvanced(),false);
					rowAccumulatedWidth += addLength;
					if (rowAccumulatedWidth > rowWidth) {
						rowList.add(charList);
						charList = new ArrayList<CharacterBean>();
						rowAccumulatedWidth = addLength;
					}
					charList.add(tempCharacter);
				}
			}
		}
		rowList.add(charList);
		return rowList;
	}
	/**
	 * Only getRowListByRadical updates this value.
	 */
	public int getPadding(){
		return padding;
	}

	/**
	 * Affects constructors called later, and pinyin measuring in every existing instance.
	 */
	public static void setIsReaderActivity(boolean isturn){
		isReaderActivity = isturn;
	}
	
}
