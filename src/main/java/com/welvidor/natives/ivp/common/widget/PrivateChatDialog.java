/*
 * Shows a bottom-anchored private chat panel: a message list and a text input whose hint names the
 * current whisper target. The attaching activity, cast to ItemSource, supplies the target name, an
 * enabled flag and the message items, and receives each sent message through addItem. Order
 * matters: onAttach sets context and host, onCreateView inflates rootView, and onActivityCreated
 * binds views and builds the adapter and ClearableEditHelper, so setMessageList and updateHint
 * work only after that. Dismissing clears the host's items, and clearing the target through the
 * helper refreshes the host and restores the default hint.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ImageView;

import app.adapter.PriMsgAdapter;
import app.download.ChatMessageUtil;
import app.gift3.ClearableEditHelper;
import callback.ItemSource;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

public class PrivateChatDialog extends DialogFragment implements View.OnClickListener, ClearableEditHelper.ClearListener {

  private Context context;
  private RecyclerView recyclerView;
  private PriMsgAdapter adapter;

  private Button sendButton;
  private View inputCheckBox;
  private EditText inputEdit;
  private ImageView clearButton;
  private View rootView;
  private ClearableEditHelper inputPresenter;
  /**
   * Assigned only when the attaching activity is an IvpBaseLiveRoomActivity; every hint, send,
   * clear and dismiss path reads from it.
   */
  private ItemSource host;

  /**
   * Replaces the adapter data and jumps to the last position so the newest message is in view;
   * needs the adapter built in setupChat.
   */
  public void setMessageList(List list) {
    adapter.setNewData(list);
    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
  }

  /**
   * Uses the same hint rules as setupChat: a non-empty target gives the whisper text formatted
   * with that name and shows the clear button, otherwise the text depends on host.isEnabled(). The
   * target name is also passed to the helper so its clearable text matches the hint.
   */
  public void updateHint() {
    if (!TextUtils.isEmpty(host.getPrivateTargetName())) {
      clearButton.setVisibility(View.VISIBLE);
      inputEdit.setHint(context.getResources()
          .getString(R.string.imi_room_chat_whisper_to_only_one, host.getPrivateTargetName()));
    } else {
      if (host.isEnabled()) {
        inputEdit.setHint(context.getResources().getString(R.string.imi_mob_live_pri_chat_default_host));
      } else {
        inputEdit.setHint(context.getResources().getString(R.string.imi_mob_live_pri_chat_default));
      }
    }
    inputPresenter.setClearText(host.getPrivateTargetName());
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background lets the inflated layout draw its own background, and bottom
    // gravity pins the panel to the lower edge.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    getDialog().getWindow().setGravity(Gravity.BOTTOM);
    getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);
    rootView = inflater.inflate(R.layout.ivp_mob_live_private_chat_dialog, container);
    return rootView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    readArguments();
    bindViews();
    bindListeners();
    setupChat();
  }

  public void readArguments() {
    getArguments();
  }

  @Override public void onResume() {
    super.onResume();
    // Runs once the dialog window exists, giving it full screen width and content height.
    getDialog().getWindow().setLayout(ScreenUtil.getScreenWidth(context),
        WindowManager.LayoutParams.WRAP_CONTENT);
  }

  private void bindViews() {
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
    sendButton = (Button) rootView.findViewById(R.id.send_talk_btn);
    inputCheckBox = rootView.findViewById(R.id.ivp_live_input_cb);
    inputEdit = (EditText) rootView.findViewById(R.id.input_talk_edt);
    clearButton = (ImageView) rootView.findViewById(R.id.input_btn_clear);
    inputEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
    inputCheckBox.setVisibility(View.GONE);
  }

  private void bindListeners() {
    sendButton.setOnClickListener(this);
  }

  public void setupChat() {
    // The helper receives the current target name and this dialog as its ClearListener, which is
    // how onClear is reached.
    inputPresenter =
        new ClearableEditHelper(inputEdit, this, context, clearButton, host.getPrivateTargetName());
    if (!TextUtils.isEmpty(host.getPrivateTargetName())) {
      inputEdit.setHint(context.getResources()
          .getString(R.string.imi_room_chat_whisper_to_only_one, host.getPrivateTargetName()));
    } else {
      if (host.isEnabled()) {
        inputEdit.setHint(context.getResources().getString(R.string.imi_mob_live_pri_chat_default_host));
      } else {
        inputEdit.setHint(context.getResources().getString(R.string.imi_mob_live_pri_chat_default));
      }
    }
    // The list is built over host.getItems(), so it starts with whatever the host holds at this
    // point.
    adapter = new PriMsgAdapter(context, host.getItems());
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
        false));
    recyclerView.setAdapter(adapter);
  }

  @Override public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
  }

  @Override public void onDismiss(DialogInterface dialog) {
    // Clears the host's items before the fragment's own dismiss handling.
    host.clearItems();
    super.onDismiss(dialog);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.send_talk_btn) {
      String content = inputEdit.getText().toString().trim();
      // Validation runs on the trimmed text; if it is rejected the method returns and the typed
      // text stays in the field.
      if (!ChatMessageUtil.canSendMessage(context, content, 0, 0)) {
        return;
      }
      SystemUtils.hideKeyboard(context, inputEdit);
      // Only accepted text reaches the host, trimmed again, and the field is then emptied for the
      // next message.
      host.addItem(inputEdit.getText().toString().trim());
      inputEdit.setText("");
    }
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    context = activity;
    if (context instanceof IvpBaseLiveRoomActivity) {
      host = (ItemSource) context;
    }
  }

  @Override public void onClear() {
    // Reached when the helper clears the target: the host refreshes and the hint falls back to the
    // default chosen by host.isEnabled(), without the whisper text.
    host.refresh();
    if (host.isEnabled()) {
      inputEdit.setHint(context.getResources().getString(R.string.imi_mob_live_pri_chat_default_host));
    } else {
      inputEdit.setHint(context.getResources().getString(R.string.imi_mob_live_pri_chat_default));
    }
  }
}
