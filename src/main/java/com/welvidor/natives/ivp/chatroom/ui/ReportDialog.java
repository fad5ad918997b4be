/*
 * Shows a report form about another user in a room: the avatar, the nickname with a wealth or
 * charm level icon, a group of reason radio buttons, and close, cancel and OK buttons. The checked
 * radio button id is tracked as the user changes it. On OK, that button's label becomes the
 * reason, which is sent through RtHttpClient together with the target and the current user. The
 * success toast and dismissal happen only in the onNext callback.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;
import app.image.ImageLoader;
import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.util.HashMap;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private final static String TAG = "ReportDialog";

    private Context context;

    private String roomId;
    private int targetUserId;
    private String nickname;
    private String avatarUrl;
    private int wealthLevel;
    private int charmLevel;
    private boolean useWealthIcon;  // 使用财富等级图标
    /**
     * Holds the view id of the checked reason radio button, not an index; onClick looks the button
     * up by this id to read its label.
     */
    private int selectedReasonId;

    /**
     * The shorter constructors leave roomId, nickname and avatarUrl null and the ids and levels at
     * 0. Only the full constructor supplies what initViews and the report request use.
     */
    public ReportDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public ReportDialog(Context context, int themeResId, String roomId, int targetUserId,
                        String nickname, String avatarUrl, int wealthLevel, int charmLevel, boolean useWealthIcon) {
        super(context, themeResId);

        this.context = context;
        this.roomId = roomId;
        this.targetUserId = targetUserId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.wealthLevel = wealthLevel;
        this.charmLevel = charmLevel;
        this.useWealthIcon = useWealthIcon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_room_report);
        initViews();
    }

    private void initViews() {
        ImageView iv_avatar = (ImageView) findViewById(R.id.iv_userinfo_avatar);
        loadAvatar(iv_avatar, avatarUrl);

        TextView tv_username = (TextView) findViewById(R.id.tv_nick);
        // useWealthIcon picks either the wealth level icon or the charm level icon, and only that
        // one is drawn at the left of the nickname.
        if (useWealthIcon) {
            tv_username.setCompoundDrawablesWithIntrinsicBounds(LevelIconUtils.getRichLevelIcon(wealthLevel), 0, 0, 0);
        } else {
            tv_username.setCompoundDrawablesWithIntrinsicBounds(LevelIconUtils.charmIcon(charmLevel), 0, 0, 0);
        }
        tv_username.setText(nickname);

        findViewById(R.id.iv_report_close).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_report);
        // Each checked change overwrites selectedReasonId, and the new id is logged for debugging.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedReasonId = checkedId;
                Logger2.debug(TAG, "radioButtonId =" + checkedId);
            }
        });

        // Sets the default reason for when the user never touches the group. It is set after the
        // listener, so OK has an id to look up even without any change.
        selectedReasonId = R.id.radioButton_1;
    }

    public void loadAvatar(ImageView iv_avatar, String url) {
        ImageLoader.loadWithTransform(context, iv_avatar, url);
    }

    @Override
    public void onClick(View view) {
        // Close and cancel both dismiss without sending anything.
        if (view.getId() == R.id.iv_report_close) {
            dismiss();
        } else if (view.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            // 取到被选中选项radioButton的文字
            RadioButton radioButton = (RadioButton) findViewById(selectedReasonId);
            // The reason sent is the button's displayed text, so it follows whatever string the
            // layout gives that button.
            String reason = radioButton.getText().toString();
            // The current user's id and nickname come from CommonDataManager.getUserInfo, which is
            // called once for each field.
            HashMap<String, Object> params =
                    ApiRequestFactory.emceeMsgParams(targetUserId,
                            nickname,
                            CommonDataManager.getUserInfo(context).userId,
                            CommonDataManager.getUserInfo(context).nickName,
                            roomId, reason);
            // Only onNext is overridden, so the dialog stays open unless the request delivers a
            // result. Anything else is handled by ResponseCallback's own behavior.
            RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(params, 2203))
                    .execute(new ResponseCallback() {
                @Override
                public void onNext(Object result) {
                    Toast.makeText(context, R.string.imi_room_report_success, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }
    }
}
