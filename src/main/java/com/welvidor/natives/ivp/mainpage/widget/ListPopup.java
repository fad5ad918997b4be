/*
 * Shows a dialog with a single-choice list of the given strings, with the row at curArea already
 * checked. Tapping any row closes the dialog and passes that row's position to the listener.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;

import app.callback2.OnAmountListener;

public class ListPopup {

    public static void showSingleChoice(Activity activity, String[] area, int curArea,
                                        final OnAmountListener amountListener) {
        final Dialog dialog = new CustomAlertDialog.Builder(activity).create();
        // The dialog is shown before it has content. The setContentView call at the end fills the
        // dialog that is already visible.
        dialog.show();

        View contentView = LayoutInflater.from(activity).inflate(R.layout.ivp_common_list_popview, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.ivp_common_list_checkedtext_item, area);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                dialog.dismiss();
                amountListener.onAmountChanged(position);
            }
        });
        listView.setAdapter(adapter);
        // Rows are checked only after the adapter is set. curArea is an index into area, so a
        // value of 2 checks the third row.
        listView.setItemChecked(curArea, true);

        dialog.setContentView(contentView);
    }
}
