/*
 * Binds skill rows. Each row gets its name, description, a star rating from the level and a round
 * icon chosen by skill type. It also gets two buttons whose text, background and listeners depend
 * on type, status, level and whether the how-to-upgrade hint is shown. Clicks go to the
 * OnSkillSelectListener. A type "3" skill with status "1" and a non-zero next time runs a
 * per-second countdown on the adapter's one Handler. The Runnable is stored as the button's tag,
 * so a rebind that clears the tag stops the old countdown. release drops every pending callback.
 */
package app.mainpage.achieve;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillBean;
import com.welvidor.natives.ivp.common.util.ToastUtils;

import app.callback2.OnSkillSelectListener;

import app.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 技能
 *
 */
public class SkillAdapter extends BaseQuickAdapter<SkillBean, BaseViewHolder> {

    /**
     * Click handlers call mListener without a null check, so setListener must be called before any
     * row can be tapped.
     */
    private OnSkillSelectListener mListener;// 定义点击item 中控件的回调

    /**
     * One Handler serves all rows. It is created in initBackgrounds on the thread that builds the
     * adapter, so that thread needs a Looper.
     */
    private Handler handler; // 用于技能倒计时
    /**
     * Written just before startCountdown is called and copied there into a local counter, so each
     * countdown keeps its own count.
     */
    private int remainingSeconds; // 剩余的倒计时秒数

    private List<SkillBean> skills;

    /**
     * Both maps are keyed by "ivp_skill_list_bg_" plus the skill type. bgResMap supplies the round
     * row icon, and bgBigResMap supplies the value stored on the bean through setHeadIvStr.
     */
    private Map<String, Integer> bgResMap = new HashMap<>();
    private Map<String, Integer> bgBigResMap = new HashMap<>();

    @Override
    protected void convert(BaseViewHolder helper, SkillBean item) {
        bindSkill(helper, item);
    }

    public SkillAdapter(List data) {
        super(R.layout.ivp_item_skill, data);
        initBackgrounds();
    }

    public void setListener(OnSkillSelectListener listener) {
        mListener = listener;
    }

    public static final String SKILL_TYPE_LEVEL = "1";

    /**
     * 使用技能
     */
    public static final String ACTIVATE_ACTION = "2";

    /**
     * Runs from the constructor and also creates the handler, so it happens before any row is
     * bound.
     */
    private void initBackgrounds() {
        handler = new Handler();

        bgResMap.put("ivp_skill_list_bg_1", R.drawable.ivp_skill_list_bg_1);
        bgResMap.put("ivp_skill_list_bg_2", R.drawable.ivp_skill_list_bg_2);
        bgResMap.put("ivp_skill_list_bg_3", R.drawable.ivp_skill_list_bg_3);
        bgResMap.put("ivp_skill_list_bg_4", R.drawable.ivp_skill_list_bg_4);
        bgResMap.put("ivp_skill_list_bg_5", R.drawable.ivp_skill_list_bg_5);
        bgResMap.put("ivp_skill_list_bg_6", R.drawable.ivp_skill_list_bg_6);

        bgBigResMap.put("ivp_skill_list_bg_1", R.drawable.ivp_skill_list_bg_big_1);
        bgBigResMap.put("ivp_skill_list_bg_2", R.drawable.ivp_skill_list_bg_big_2);
        bgBigResMap.put("ivp_skill_list_bg_3", R.drawable.ivp_skill_list_bg_big_3);
        bgBigResMap.put("ivp_skill_list_bg_4", R.drawable.ivp_skill_list_bg_big_4);
        bgBigResMap.put("ivp_skill_list_bg_5", R.drawable.ivp_skill_list_bg_big_5);
        bgBigResMap.put("ivp_skill_list_bg_6", R.drawable.ivp_skill_list_bg_6);


    }

    protected void bindSkill(BaseViewHolder helper, final SkillBean skill) {


        // 初始化
        helper.getView(R.id.imi_item_skill_btn_upgrade).setBackgroundResource(R.drawable.ivp_bg_skill_upgrade);
        helper.getView(R.id.imi_item_skill_btn_activating).setBackgroundResource(R.drawable.ivp_bg_skill_activating);
        helper.setGone(R.id.skill_tv_how_to_upgrade_default,false);
        helper.setGone(R.id.skill_tv_how_to_upgrade,false);
        helper.getView(R.id.imi_item_skill_btn_activating).setTag(R.id.imi_item_skill_btn_activating, null);


        ImageView imageView = helper.getView(R.id.ivp_item_skill_iv_head);
        RatingBar ratingBar = helper.getView(R.id.ratingbar);
        TextView skill_name = helper.getView(R.id.ivp_item_skill_tv_name);
        Button activating = helper.getView(R.id.imi_item_skill_btn_activating);
        Button upgrade = helper.getView(R.id.imi_item_skill_btn_upgrade);

        skill_name.setText(skill.getName());
        ((TextView)helper.getView(R.id.imi_item_skill_tv_detail)).setText(skill.getDesc());
        // Integer.valueOf throws NumberFormatException if the level is not a numeric string.
        ratingBar.setRating(Integer.valueOf(skill.getLevel()));


        // A row whose name equals the imi_skill_name_wait string gets the default head and default
        // button art, and it has no listeners on either button or on the row.
        if (skill.getName().equals(mContext.getResources().getString(R.string.imi_skill_name_wait))) {
            imageView.setImageResource(R.drawable.ivp_skill_iv_default_head);
            helper.getView(R.id.imi_item_skill_btn_upgrade).setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
            helper.getView(R.id.imi_item_skill_btn_activating).setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
            activating.setOnClickListener(null);
            upgrade.setOnClickListener(null);
            helper.getConvertView().setOnClickListener(null);

        } else {


            // For example, skill type "2" gives the key "ivp_skill_list_bg_2"; a type with no
            // entry makes get return null.
            String key = "ivp_skill_list_bg_" + skill.getSkillType();
            // Any exception thrown while storing the big background, for example when the lookup
            // returned null, is caught and only printed, so binding goes on.
            try {
                skill.setHeadIvStr(bgBigResMap.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 设置对应背景
            new ImageLoader.Builder(mContext)
                    .setCircleCrop(true)
                    .setResourceId(bgResMap.get(key))
                    .build()
                    .display(imageView);



            // With the hint hidden, the activate button asks for activation of this skill type and
            // the upgrade button selects the skill.
            if (!skill.isShowHowToUpgrade()) {//不显示如何升级

                activating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onSkillFilterChanged(skill.getSkillType(), ACTIVATE_ACTION);
                    }
                });
                helper.getView(R.id.imi_item_skill_btn_upgrade).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onSkillSelected(skill);
                    }
                });
            }

            // A tap anywhere on the row selects the skill, unless the level "0" check below
            // removes this listener.
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSkillSelected(skill);
                }
            });

            // 技能状态
            if (!skill.getSkillType().equals("3")) { // 显示已激活或激活

                // Type "6" only sets its text from the status. Its activate button just shows a
                // toast, and its upgrade button is disabled whatever the status is.
                if (skill.getSkillType().equals("6")) {//金牌守护设置点击事件
                    if (skill.getStatus().equals("0")) {
                        activating.setText(mContext.getResources().getString(R.string.imi_skill_activating_wizard_false));
                    } else if (skill.getStatus().equals("1")) {
                        activating.setText(mContext.getResources().getString(R.string.imi_skill_activating_wizard_success));
                    }

                    activating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.imi_skill_guard_toast));
                        }
                    });

                    upgrade.setOnClickListener(null);
                    upgrade.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);

                } else {
                    if (skill.getStatus().equals("0")) {
                        activating.setText(mContext.getResources().getString(R.string.imi_skill_activating_false));
                    } else if (skill.getStatus().equals("1")) {
                        activating.setText(mContext.getResources().getString(R.string.imi_skill_activating_success));
                    }
                }

            } else { // 显示激活无效和倒计时
                // Type "3" with status "0" disables both buttons and shows the inactive text.
                if (skill.getStatus().equals("0")) {
                    // 激活无效
                    upgrade.setOnClickListener(null);
                    upgrade.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
                    activating.setText(mContext.getResources().getString(R.string.imi_skill_activating_wizard_false));
                    activating.setOnClickListener(null);
                    activating.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
                } else if (skill.getStatus().equals("1")) {
                    // A next time of 0 shows the inactive text and keeps the activate listener set
                    // above. Any other value disables the button and counts down from that many
                    // seconds.
                    if (skill.getNextTime() == 0) {
                        activating.setText(mContext.getResources().getString(R.string.imi_skill_activating_wizard_false));
                    } else {

                        activating.setOnClickListener(null);
                        activating.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
                        remainingSeconds = skill.getNextTime();
                        // The same Button is both the listener target and the text target for the
                        // countdown.
                        startCountdown(activating, activating);
                    }
                }
            }

            // Both hints are hidden again here and shown only by the isShowHowToUpgrade check
            // below.
            helper.setGone(R.id.skill_tv_how_to_upgrade_default,false);
            helper.setGone(R.id.skill_tv_how_to_upgrade,false);
            // 根据type设置如何升级
            if (skill.getSkillType().equals("1")) {
                helper.setText(R.id.skill_tv_how_to_upgrade,"个人成就等级达到1级");
            } else if (skill.getSkillType().equals("3")) {
                helper.setText(R.id.skill_tv_how_to_upgrade,"达成成就“精灵守护”");
            } else if (skill.getSkillType().equals("6")) {
                helper.setText(R.id.skill_tv_how_to_upgrade,"成为任意房间黄金守护");
            }
            // 是否显示如何升级
            if (skill.isShowHowToUpgrade()) {
                helper.setGone(R.id.skill_tv_how_to_upgrade_default,true);
                helper.setGone(R.id.skill_tv_how_to_upgrade,true);
                activating.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
                helper.getView(R.id.imi_item_skill_btn_upgrade).setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
            }
            // 是否有升级按钮
            if (skill.getLevel().equals("0")) {
                activating.setOnClickListener(null);
                activating.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
                upgrade.setBackgroundResource(R.drawable.ivp_bg_skill_btn_default);
                upgrade.setOnClickListener(null);

                helper.getConvertView().setOnClickListener(null);
            }
        }


    }


    /**
     * 开始倒计时
     */
    private void startCountdown(final Button activating, final TextView tvRemainingTime) {

        // A one-element array lets the anonymous Runnable decrement the count, and each call gets
        // its own counter.
        final int[] left = {remainingSeconds};
        tvRemainingTime.setText(formatDuration(left[0])); // 默认刷新一次
        Runnable tick = new Runnable() { // 开启倒计时
            public void run() {
                // If the button has been rebound since, its tag is null or a newer Runnable, so
                // this tick ends without reposting and cannot change the reused view.
                if (activating.getTag(R.id.imi_item_skill_btn_activating) != this) {
                    return;
                }
                // At zero the button is re-enabled; a click then asks for activation of type "3".
                if (left[0] == 0) {
                    // 倒计时结束
                    activating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onSkillFilterChanged("3", ACTIVATE_ACTION);
                        }
                    });
                    activating.setBackgroundResource(R.drawable.ivp_bg_skill_activating);
                    tvRemainingTime.setText(mContext.getResources().getString(R.string.imi_skill_activating_wizard_false));
                } else {
                    // The post-decrement shows the value and then lowers it. Starting from 3, the
                    // text shows 3 at once, then 3, 2 and 1 on the following ticks, and the
                    // finished state on the fourth tick.
                    tvRemainingTime.setText(formatDuration(left[0]--));
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The tag is set before the first post, so the first tick passes the check above.
        activating.setTag(R.id.imi_item_skill_btn_activating, tick);
        handler.postDelayed(tick, 1000); // 1秒后刷新
    }

    /**
     * 将秒转成小时分钟
     */
    public static String formatDuration(int duration) {

        // Turns seconds into "HH:MM" and drops the seconds. For example, 3725 gives 62 minutes and
        // 1 hour, and 62 % 60 = 2, so the result is "01:02". Zero or negative input gives "00:00",
        // and 360000 seconds or more, which is over 99 hours, gives "99:59:59".
        String time = "00:00";
        int minutes;
        int hours;
        int seconds;

        if (duration <= 0) {
            // 时间小于等于0，显示为 00:00
            return time;
        }

        seconds = duration;
        minutes = seconds / 60;
        hours = minutes / 60;

        //是否大于99个小时，是：显示99:59:59
        if (hours > 99) {
            return "99:59:59";
        }

        minutes = minutes % 60;
        // With hours and minutes both 0 the leftover is the whole duration, so 1 to 59 seconds
        // shows "00:01" instead of "00:00"; for example 45 gives "00:01".
        if (hours == 0 && minutes == 0 && (seconds - hours * 3600 - minutes * 60) != 0) {
            minutes = 1;
        }
        time = padTwoDigits(hours) + ":" + padTwoDigits(minutes);

        return time;
    }

    public static String padTwoDigits(int num) {
        // Only 0 to 9 get a leading zero, for example 7 gives "07"; 12 stays "12", and negatives
        // are unchanged.
        return (num >= 0 && num < 10) ? "0" + Integer.toString(num) : "" + num;
    }


    public void release() {
        if (handler != null) {
            // Passing null removes every pending callback and message, which stops every running
            // countdown at once.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
