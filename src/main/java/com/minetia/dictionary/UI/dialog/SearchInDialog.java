/*
 * The dialog has three buttons that go through one onClick by view id: a web search, sharing
 * through the system chooser, or cancel. Each of them closes the dialog. searchText is read both
 * when the body is filled and when a button is pressed, so it must keep the text for as long as
 * the dialog is up.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.wcc.dictionary.R;

/**
 * Offers to look the text that found nothing in the dictionary up elsewhere: with the device's web
 * search, or in another app that takes text. The caller sets the static searchText before showing
 * it.
 */
public class SearchInDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and outlives a recreated fragment; null gives an
     * empty body and a null query.
     */
    public static String searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so the inflated layout draws the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_in, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        TextView tvBody = (TextView) view.findViewById(R.id.tvDilogBody);
        Button btnWeb = (Button) view.findViewById(R.id.btnWeb);
        Button btnOtherApps = (Button) view.findViewById(R.id.btnOtherApps);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        tvTitle.setText(R.string.search_in);
        tvBody.setText(searchText);
        btnWeb.setText(R.string.search_in_web);
        btnOtherApps.setText(R.string.search_in_other_apps);
        btnCancel.setText(LanguagePreferences.getInstanse(getActivity()).getPreferenceStringValue("app_button_cancel"));

        btnWeb.setOnClickListener(this);
        btnOtherApps.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWeb:
                Intent webSearch = new Intent(Intent.ACTION_WEB_SEARCH);
                webSearch.putExtra(SearchManager.QUERY, searchText);
                // Nothing opens on a device without a web search handler.
                if (webSearch.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(webSearch);
                }
                // The dialog closes whether or not a search app was found, with no message.
                dismiss();
                break;
            case R.id.btnOtherApps:
                // ACTION_SEND with type text/plain reaches apps that take shared plain text; the
                // query goes as EXTRA_TEXT.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, searchText);
                // Wrapping the intent in createChooser makes the system list the targets each time
                // instead of opening a remembered default.
                startActivity(Intent.createChooser(send, getString(R.string.search_in)));
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
