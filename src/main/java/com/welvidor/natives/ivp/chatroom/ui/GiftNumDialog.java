/*
 * Bottom-anchored dialog fragment in which the user types a gift quantity of at most four digits.
 * onAttach keeps the activity and, when it is a RoomLayoutInitActivity, uses it as the
 * GiftInputListener; onActivityCreated then binds the input field and the send button. Pressing
 * send hides the keyboard, parses the trimmed text, passes the number to onEditDown and dismisses
 * the dialog. Every dismissal also calls onGiftNumDialogDismiss on the listener.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.sdk.R;
import app.gift.callback.GiftInputListener;

public class GiftNumDialog extends DialogFragment implements View.OnClickListener{
    private EditText     inputEdit;
    private Button       sendButton;
    private View         rootView;
    private GiftInputListener     listener;
    private Context      context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, to take effect.
        setStyle(STYLE_NO_TITLE, R.style.imi_MobUserDialog);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and bottom gravity make the input bar sit at the screen edge,
        // and the soft input mode opens the keyboard as soon as the dialog appears.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        rootView = inflater.inflate(R.layout.ivp_room_edit_gift_num_layout,
                container);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        bindViews();
        bindListeners();
        setupContent();
    }

    /**
     * 获取参数.
     */
    public void readArguments() {
        Bundle args = getArguments();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the dialog spans the full screen width, with its height wrapping
        // the content.
        getDialog().getWindow().setLayout(ScreenUtil.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void bindViews(){

        sendButton = (Button) rootView.findViewById(R.id.send_talk_btn);

        inputEdit = (EditText) rootView.findViewById(R.id.input_talk_edt);
        // A numeric keyboard plus the four-character LengthFilter caps the value at 9999, so
        // Integer.valueOf cannot overflow.
        inputEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters={new InputFilter.LengthFilter(4)};
        inputEdit.setFilters(filters);
    }

    private void bindListeners(){
        sendButton.setOnClickListener(this);
    }

    public void setupContent() {}

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

            // The listener is told before the fragment's own dismissal handling runs.
            listener.onGiftNumDialogDismiss();        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.send_talk_btn) {

                SystemUtils.hideKeyboard(context,inputEdit);

                String iStr = inputEdit.getText().toString().trim();

                // Empty input leaves the dialog open, and text that is not a number, such as
                // pasted letters, returns at the catch without dismissing.
                if (!TextUtils.isEmpty(iStr)) {
                    Integer num;
                    try {
                        num = Integer.valueOf(iStr);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    listener.onEditDown(num);
                    // Dismissing here also triggers onDismiss, so the listener receives onEditDown
                    // and then onGiftNumDialogDismiss, in that order.
                    getDialog().dismiss();
                }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Only a RoomLayoutInitActivity host sets the listener, and that activity must implement
        // GiftInputListener or the cast throws ClassCastException.
        if(context instanceof RoomLayoutInitActivity){
            listener = (GiftInputListener)context;
        }

    }
}
