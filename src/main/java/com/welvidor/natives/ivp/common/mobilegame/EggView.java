/*
 * Shows three eggs, three hammers and a hammer counter, and lets the user open an egg by tapping
 * it. bind must run first: it looks up the child views, wires the clicks, resets every egg and
 * loads the animations. A tap on an intact egg, with hammers left, plays the hit animation, shows
 * a cracked egg and asks EggRequester to open that slot, marking the egg busy through its view
 * tag. The reply returns to the private Handler, which updates the shared coin amount and hammer
 * count, shows an empty or prize egg and notifies the listener. Two seconds later it restores the
 * egg.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EggView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "EggView";
    private Context context;
    private final int slotZero = 0;
    private final int slotOne = 1;
    private final int slotTwo = 2;
    /**
     * 能此控件关系密切的RoomInfo
     */
    private ChatRoomState roomInfo;
    private ImageView eggOne;
    private ImageView eggTwo;
    private ImageView eggThree;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the view, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int giftType = 0;
            switch (msg.what) {
                // what 0 means the open request failed. arg1 holds the slot, so that egg is made
                // intact and tappable again at once.
                case 0:// 访问服务器失败
                    resetEgg(msg.arg1);
                    break;
                case 1:// 开奖
                    // 显示是何种类的奖品
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    int slotNo = msg.arg1;
                    Logger2.debug(TAG, "return: data = "
                            + jsonObject.toString());
                    try {
                        // Example: result 1 with lotteryType 2 gives giftType 3 and a prize egg.
                        // Any other result, or a lotteryType outside 0 to 2, leaves giftType 0 and
                        // shows an empty egg.
                        if (1 == jsonObject.getInt("result")) {
                            switch (jsonObject.getInt("lotteryType")) {
                                case 0:
                                    giftType = 1;
                                    break;
                                case 1:
                                    giftType = 2;
                                    break;
                                case 2:
                                    giftType = 3;
                                    break;
                            }
                        }
                        // 同时修改metal coin
                        roomInfo.coinAmount = (jsonObject.getInt("amount"));
                        int lotteryData = jsonObject.getInt("lotteryData");
                        // The hammer count is taken from the server reply instead of being
                        // decremented locally.
                        CommonDataManager.guajiCount = jsonObject.getInt("totalTimes");// 这里服务器才返回次数

                        showLottery(slotNo, giftType);
                        refreshHammerTip();// 刷新锤子提示

                        // The listener receives giftType and the server's lotteryData value
                        // unchanged.
                        if (listener != null)
                            listener.onLotteryResult(giftType, lotteryData);
                    } catch (JSONException e) {
                        Logger2.debug(TAG, "[notifyUserActivity] json exception!");
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Posted by showLottery two seconds after a result, with the slot number boxed
                    // in obj.
                    int slotIndex = (Integer) msg.obj;
                    resetEgg(slotIndex);// 在2秒后恢复蛋的外观为完好状态。
                    break;
            }
        }
    };
    private ImageView hammerOne;
    private ImageView hammerTwo;
    private ImageView hammerThree;
    private TextView hammerTip;

    private Animation hitAnim;
    private Animation prizeAnim;
    private EggListener listener;
    private Toast toast = null;

    public EggView(Context context) {
        super(context);
    }

    public EggView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绑定资源，绑定可触事件，加载动画
     *
     * @param roomInfo
     */
    public void bind(Context context, ChatRoomState roomInfo) {
        this.context = context;
        this.roomInfo = roomInfo;

        eggOne = (ImageView) findViewById(R.id.img_egg_1);
        eggOne.setOnClickListener(this);
        eggTwo = (ImageView) findViewById(R.id.img_egg_2);
        eggTwo.setOnClickListener(this);
        eggThree = (ImageView) findViewById(R.id.img_egg_3);
        eggThree.setOnClickListener(this);

        hammerOne = (ImageView) findViewById(R.id.img_egg_hammer_1);
        hammerTwo = (ImageView) findViewById(R.id.img_egg_hammer_2);
        hammerThree = (ImageView) findViewById(R.id.img_egg_hammer_3);
        hammerTip = (TextView) findViewById(R.id.tv_egg_hamer);

        Button btnCharge = (Button) findViewById(R.id.btn_charge);
        btnCharge.setOnClickListener(this);

        ImageButton btnDismiss = (ImageButton) findViewById(R.id.imgBtn_dismiss);
        btnDismiss.setOnClickListener(this);

        resetAllEggs();
        loadAnimations();
    }

    private void loadAnimations() {
        // A single hit animation instance is shared by all three hammers.
        hitAnim = (AnimationSet) AnimationUtils.loadAnimation(context,
                R.anim.imi_egg_hamer_hit);

        // Grows from 90% to full size around the view's center over 300 ms; a repeat count of 1
        // makes it play twice.
        prizeAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        prizeAnim.setRepeatCount(1);
        prizeAnim.setDuration(300);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_egg_1) {
            // Tag 0 marks an intact egg and is set by resetEgg. Tag 1 blocks further taps on that
            // egg until the result is shown and reset. Taps do nothing while the hammer count is
            // zero or less.
            if ((Integer) v.getTag() == 0) {
                if (CommonDataManager.guajiCount > 0) {
                    hammerOne.startAnimation(hitAnim);
                    eggOne.setImageResource(R.drawable.ivp_common_egg_crack);
                    // The slot argument 1, 2 or 3 comes back as arg1 and selects the egg in
                    // showLottery and resetEgg.
                    if (EggRequester.getInstance().openEgg(context,
                            1, roomInfo.roomId, handler))
                        eggOne.setTag(1);
                }
            }
        } else if (id == R.id.img_egg_2) {
            if ((Integer) v.getTag() == 0) {
                if (CommonDataManager.guajiCount > 0) {
                    hammerTwo.startAnimation(hitAnim);
                    eggTwo.setImageResource(R.drawable.ivp_common_egg_crack);
                    if (EggRequester.getInstance()
                            .openEgg(context, 2,
                                    roomInfo.roomId, handler))
                        eggTwo.setTag(1);
                }
            }
        } else if (id == R.id.img_egg_3) {
            if ((Integer) v.getTag() == 0) {
                if (CommonDataManager.guajiCount > 0) {
                    hammerThree.startAnimation(hitAnim);
                    eggThree.setImageResource(R.drawable.ivp_common_egg_crack);
                    if (EggRequester.getInstance().openEgg(context,
                            3, roomInfo.roomId, handler))
                        eggThree.setTag(1);
                }
            }
        } else if (id == R.id.btn_charge) {
            if (listener != null)
                listener.onChargeClicked();
        } else if (id == R.id.imgBtn_dismiss) {
            listener.onDismissClicked();
        }
    }

    /**
     * 根据抽奖结果，给蛋标示上不同的按钮，或空。 除结果外、稍作动作渲染
     *
     * @param result 0:空， 1：普通， 2：IP， 3：成就
     * @param slotNo 槽位编号
     */
    private void showLottery(int slotNo, int result) {

        // Any slot number other than 1 or 2 falls through to the third egg.
        if (result == 0) {
            if (slotNo == 1) {
                eggOne.setImageResource(R.drawable.ivp_common_egg_empty);
            } else if (slotNo == 2)
                eggTwo.setImageResource(R.drawable.ivp_common_egg_empty);
            else
                eggThree.setImageResource(R.drawable.ivp_common_egg_empty);
        } else {
            if (slotNo == 1) {
                eggOne.setImageResource(R.drawable.ivp_common_egg_prize);
                eggOne.startAnimation(prizeAnim);
            } else if (slotNo == 2) {
                eggTwo.setImageResource(R.drawable.ivp_common_egg_prize);
                eggTwo.startAnimation(prizeAnim);
            } else {
                eggThree.setImageResource(R.drawable.ivp_common_egg_prize);
                eggThree.startAnimation(prizeAnim);
            }
        }

        // Scheduling the reset here keeps the result image on screen for 2000 ms before the egg
        // returns to intact.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = slotNo;
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * 重置某号蛋的外观为完好无图案的状态
     *
     * @param eggNo
     */
    private void resetEgg(int eggNo) {

        // As in showLottery, anything but 1 or 2 targets the third egg. Resetting the tag to 0
        // re-enables taps.
        if (eggNo == 1) {
            eggOne.setImageResource(R.drawable.ivp_common_egg_intact);
            eggOne.setTag(0);
        } else if (eggNo == 2) {
            eggTwo.setImageResource(R.drawable.ivp_common_egg_intact);
            eggTwo.setTag(0);
        } else {
            eggThree.setImageResource(R.drawable.ivp_common_egg_intact);
            eggThree.setTag(0);
        }
    }

    public void refreshHammerTip() {
        // A positive count is formatted into the string resource; zero or less shows the separate
        // no-hammers text.
        if(CommonDataManager.guajiCount>0)
            hammerTip.setText(context.getString(R.string.imi_egg_tip_hamer_num,
                    CommonDataManager.guajiCount));
        else
            hammerTip.setText(R.string.imi_egg_tip_hamer_num_none);
    }

    /**
     * Also sets the click tags, which onClick needs before its Integer cast.
     */
    public void resetAllEggs() {
        resetEgg(1);
        resetEgg(2);
        resetEgg(3);

        refreshHammerTip();
    }

    public void setListener(EggListener listener) {
        this.listener = listener;
    }

    public interface EggListener {
        void onLotteryResult(int result, int lotteryPos);

        void onChargeClicked();

        void onDismissClicked();
    }

    private void showToast(String text) {
        // One Toast is created and then reused, so rapid calls replace its text instead of
        // stacking new toasts.
        if (toast == null)
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        else
            toast.setText(text);
        toast.show();
    }
}
