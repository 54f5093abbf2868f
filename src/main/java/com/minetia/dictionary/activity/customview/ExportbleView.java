/*
 * Acts as a collapsible header: it shows or hides the sibling placed right after it in its parent
 * and stores each header's open state in preferences under "wcc_dictionary" plus its text. Every
 * live instance is kept in a static list, so a tap flips the stored flag and applies it to all
 * instances with the same text. A down or up arrow and an optional StateListener reflect the
 * current state.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class ExportbleView extends FontTView {
/**
 * Shared registry of instances. Views are added at construction and on attach, and removed on
 * detach.
 */
public static List<ExportbleView> mElists;
    PreferencesWrapper pref;

    public ExportbleView(Context context) {
        this(context, null);
    }

    public ExportbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ExportbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    boolean showable;

    public void initView() {
        if (mElists == null){
            mElists = new ArrayList<>();
        }
        // Construction drops the oldest entry once the list holds more than 100 views.
        if (mElists.size()>100){
            mElists.remove(0);
        }

        mElists.add(this);
        pref = BaseActivity.pref;
        // The key uses the text present at construction, which is the XML text when inflated.
        showable = pref.getPreferenceBooleanValue("wcc_dictionary" + getText());
        // control returns early without a parent, so the first apply is posted until after the
        // view has been added to its layout.
        post(new Runnable() {
            @Override
            public void run() {
                control(showable);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is flipped and then read back, so idd is the new state.
                pref.setPreferenceBooleanValue("wcc_dictionary" + getText(), !pref.getPreferenceBooleanValue("wcc_dictionary" + getText()));
                    boolean idd = pref.getPreferenceBooleanValue("wcc_dictionary" + getText());
                // Every registered view with matching text is updated, including this one.
                for (ExportbleView e : mElists) {
                    if (e != null) {
                        String text = e.getText().toString();
                        String thisText = ((ExportbleView) v).getText().toString();
                        if (text.equals(thisText)){
                            e.control(idd);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows or hides the next sibling in the parent, swaps the arrow and notifies the listener. It
     * does nothing without a parent, and it requires a following sibling, because getChildAt
     * returns null past the end.
     */
    public void control(boolean vis) {
        ViewGroup p = (ViewGroup) getParent();
        if (p == null) {
            return;
        }

        int thiIdnex = p.indexOfChild(this);
        View e = (View) p.getChildAt(thiIdnex + 1);
        if (vis) {
            e.setVisibility(View.VISIBLE);
            Drawable t = getContext().getResources().getDrawable(R.mipmap.orange_red_arrow_down);
            t.setBounds(0, 0, t.getMinimumWidth(), t.getMinimumHeight());
            this.setCompoundDrawables(null, null, t, null);
            if (listener != null) {
                listener.onStateChange(true);
            }
        } else {
            if (e instanceof ImageView) {
                e.setVisibility(View.GONE);
            }else{
                e.setVisibility(View.GONE);
            }
            Drawable t = getContext().getResources().getDrawable(R.mipmap.orange_red_arrow_up);
            t.setBounds(0, 0, t.getMinimumWidth(), t.getMinimumHeight());
            this.setCompoundDrawables(null, null, t, null);
            if (listener!=null){
                listener.onStateChange(false);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mElists != null && !mElists.contains(this)) {
            mElists.add(this);
            // Toggles made while this view was detached did not reach it.
            control(pref.getPreferenceBooleanValue("wcc_dictionary" + getText()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mElists != null) {
            mElists.remove(this);
        }
    }

    /**
     * Holds the state read at construction; clicks do not update it.
     */
    public boolean isShowable() {
        return showable;
    }

    public void setShowable(boolean showable) {
        this.showable = showable;
    }

    public interface StateListener{
        void onStateChange(boolean isOpen);
    }

    private StateListener listener;
    public void setStateListener(StateListener stateListener){
        this.listener = stateListener;
    }
}
