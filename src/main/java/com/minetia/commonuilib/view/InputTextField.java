package com.minetia.commonuilib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * EditText that caps input at maxInput characters, draws the remaining count, and checks the text
 * against regEx when focus is lost.
 */
public class InputTextField extends EditText {

    private int lines;
    private int maxInput;
    private int currentInputNum;
    private Paint paint ;
    /**
     * Starts as the username pattern; null turns off both the check and the filter.
     */
    private String regEx = Regex.username_regex;

    public InputTextField(Context context) {
        super(context);
        // Every constructor must call this: it creates paint, which onDraw needs, and installs the
        // length-limiting watcher.
        addTextChangedListener(null);
    }

    /**
     * 得到要输入的正则表达式
     */

    public String getRegEx() {
        return regEx;
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }

    public InputTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(null);
    }

    public InputTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(null);
    }

    public int getLines() {
        return lines;
    }

    public int getMaxInput() {
        return maxInput;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(15);

        // Draws the remaining count ending at the full view width and with y at half the height,
        // before the text itself is drawn.
        canvas.drawText(oddNum() + "",getWidth() - paint.measureText(oddNum() + ""),getHeight() / 2, paint);
        super.onDraw(canvas);
    }

    /**
     * 设置输入最多字符数,0为无限制
     *
     * @param maxInput
     */
    public void setMaxInput(int maxInput) {
        this.maxInput = maxInput;
    }

    /**
     * @return 剩余字符数
     */
    public int oddNum() {
        // With maxInput 20 and 7 characters typed this gives 13; with maxInput 0 (no limit) or the
        // limit reached it gives 0.
        return maxInput > currentInputNum ? maxInput - currentInputNum : 0;
    }

    /**
     * @return 当前输入字符数
     */
    public int getCurrentInputNum() {
        return currentInputNum;
    }

    private void setCurrentInputNum(int currentInputNum) {
        this.currentInputNum = currentInputNum;
    }

    /**
     * 设置显示行数
     */
    @Override
    public void setLines(int lines) {
        this.lines = lines;
        super.setLines(lines);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
    }

    @Override
    public void setError(CharSequence error) {

        // The given text is shown; null clears the error.
        super.setError(error);
    }

    /**
     * 检测EidText的输入格式，是否满足要求
     */
    public boolean checkInputByRegex() {
        // Always shows a toast, for a match and for a mismatch; a null regEx counts as a match.
        if(textMatchesTip(getText().toString())){
            Toast.makeText(getContext(), "输入正确", Toast.LENGTH_LONG).show();
            return true;
        }
        else{
            Toast.makeText(getContext(), "用户名必须以字母为开头（允许的字符为26个英文字母a-z,数字0-9,英文句点\".\"）", Toast.LENGTH_LONG).show();

        }
        return false;
    }
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Checked only when focus leaves; the result is shown as a toast and not returned.
        if (!focused){
            checkInputByRegex();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * The constructors' null call creates paint and adds the internal watcher. A given watcher is
     * registered as it is and gets every callback after the internal handling.
     */
    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        if (watcher != null) {
            super.addTextChangedListener(watcher);
            return;
        }

        paint = new Paint();
        super.addTextChangedListener(new TextWatcher() {
            boolean isMax;
            private int editStart;
            private int editEnd;
            private CharSequence temp;

            /**
             * 当文字改变后要执行的操作
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (watcher != null) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            /**
             * 在文本改变之前要执行操作
             * @param s 改变前的文本
             * @param start
             * @param count 将被替换的字符数
             * @param after 替换后的新字符数
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
                if (watcher != null) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            /**
             * 文本改变之后要执行后操作
             * @param s 改变完成后的字符串
             */
            @Override
            public void afterTextChanged(final Editable s) {
                editStart = InputTextField.this.getSelectionStart();
                editEnd = InputTextField.this.getSelectionEnd();
                // The count is taken from the sequence kept in beforeTextChanged.
                currentInputNum = temp.length();
                isMax = isMaxInput(currentInputNum);
                // Over the limit, the extra characters before the cursor (or else at the end) are
                // removed, the text is set again and the cursor put back. With maxInput 5, typing a
                // sixth character at the end removes it again.
                if (isMax) {
                    int excess = Math.max(s.length() - maxInput, 0);
                    int from = editStart >= excess ? editStart - excess : s.length() - excess;
                    s.delete(from, from + excess);
                    int ss = Math.min(editStart >= excess ? from : Math.max(editStart, 0), s.length());
                    setCurrentInputNum(s.length());
                    // setText runs the watchers again for the shortened text.
                    InputTextField.this.setText(s);
                    InputTextField.this.setSelection(ss);
                }

                if (watcher != null) {
                    watcher.afterTextChanged(s);
                }
            }

        });
    }

    /**
     * 判断长度是否超过设置的最大值
     */
    private boolean isMaxInput(int length) {
        // 0 means no limit; a length equal to maxInput is still allowed.
        return (maxInput == 0) ? false : (length > maxInput);
    }


    /**
     * 判断是否符合输入要求
     * @param text（输入的字符串）
     * @return
     * @throws PatternSyntaxException
     */
    public  boolean textMatchesTip(String text)
            throws PatternSyntaxException {
        // 是否允许任何字符输入
        if (  regEx == null)
            return true;

        // 两个参数，一个正则表达式，一个输入要判断的文本
        return Pattern.matches(regEx, text);
    }

    /**
     *    可对输入文本字符串过滤不符合要求的字符
     * @param text
     * @return 过滤后的文本字符串
     * @throws PatternSyntaxException
     */
    public String textFilter(String text) throws PatternSyntaxException {
        if ( regEx == null ) {
            return text;
        }
        // 可对字符进行筛选，将regEx中各符号出现的字符过滤掉
        Pattern p = Pattern.compile(regEx);
        // Removes every match and then trims, so the pattern should match the unwanted characters.
        // With letter_digital, "a-b c" becomes "abc". An invalid pattern throws
        // PatternSyntaxException.
        Matcher m = p.matcher(text);
        // 将语法包含在过滤条件中的字符，用""拼接。
        return m.replaceAll("").trim();
    }

    /**
     * 几种常用的正则表达式
     *
     */
    public static class Regex {

        //注册的时候需要填写的正则表达式，用户名以字母开头，只能用英文句点和数字
        public static String username_regex="^[a-zA-Z][a-zA-Z0-9.]{5,19}$";
        //数字
        public static String digital = "[0-9]*";
        //字母及数字
        public static String letter_digital = "[^a-zA-Z0-9]";
        /**
         * Local part of letters, digits, "_", "-" and "."; then three bracketed IP octets or
         * dotted domain labels; then 2 to 4 letters or 1 to 3 digits; then an optional "]".
         */
        public static String email = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    }
}
