/*
 * Dialog offering a choice between zone 1 and zone 2. onCreate highlights the button of the
 * current selection. Tapping either zone row swaps the highlight, reports 1 or 2 to
 * ZoneSelectListener and closes the dialog. onZoneTouch is a separate entry point for touch
 * feedback, and it also closes the dialog.
 */
package com.welvidor.natives.ivp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.R;

public class ZoneDivideDialog extends Dialog {
    public interface ZoneSelectListener {
        void onZoneSelected(int which);
    }
    private ZoneSelectListener listener;
    private int selectedZone;
    private ImageButton zone1Btn;
    private ImageButton zone2Btn;
    private RelativeLayout zone1Layout;
    private RelativeLayout zone2Layout;
    public ZoneDivideDialog (Context context) {   
        super(context);   
    }  
    public ZoneDivideDialog(Context context, int selected, int theme,ZoneSelectListener listener) {
        super(context, theme);
        this.listener= listener;
        this.selectedZone = selected;
    }
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.ivp_common_divide_dialog);
        zone1Btn = (ImageButton)findViewById(R.id.divide_1zone_btn);
        zone2Btn = (ImageButton)findViewById(R.id.divide_2zone_btn);
        // Any value above 1 starts with zone 2 highlighted, while 1, 0 or negative values
        // highlight zone 1. For example, selected 2 marks zone2Btn and selected 0 marks zone1Btn.
        if (selectedZone > 1) {
            zone2Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn_selected);
        } else {
            zone1Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn_selected);
        }
        zone1Layout = (RelativeLayout)findViewById(R.id.rl_1zone);

        zone1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves to zone 1 before the listener is told 1 and the dialog
                // closes; the zone 2 handler below mirrors this with 2.
                zone1Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn_selected);
                zone2Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn);
                listener.onZoneSelected(1);
                dismiss();
            }
        });
        zone2Layout = (RelativeLayout)findViewById(R.id.rl_2zone);
        zone2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zone1Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn);
                zone2Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn_selected);
                listener.onZoneSelected(2);
                dismiss();
            }
        });
    }
    
    /**
     * Gives press feedback for a zone. ACTION_DOWN highlights zone 1's button when which is 1, and
     * zone 2's for any other value; ACTION_UP restores the normal background. Every event passed
     * here, including moves, ends with dismiss().
     */
    public void onZoneTouch(int which, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (which == 1) {
                zone1Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn_selected);
            } else {
                zone2Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn_selected);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            if (which == 1) {
                zone1Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn);
            } else {
                zone2Btn.setBackgroundResource(R.drawable.ivp_common_divide_select_btn);
            }
        }
        dismiss();
    }
}
