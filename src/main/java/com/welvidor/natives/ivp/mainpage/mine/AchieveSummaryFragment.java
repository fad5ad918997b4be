/*
 * Shows a user's achievement summary: the next level with its picture, total progress, the next
 * level's reward, the claim button's state and three task progress bars. onAttach keeps the
 * context and host activity, and onViewCreated binds the views that the callback of loadSummary
 * later fills. onActivityCreated reads the user id, makes the first load and only then marks the
 * view as created, so setUserVisibleHint can reload later when the static flag asks for it. The
 * button gets a listener only when the claim status is 1. A click sends userId and the last loaded
 * mLevel, shows the returned message and reloads the summary on result 1.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.CommonResultResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.SummaryResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.Locale;

/**
 * 我的成就概要
 */
public class AchieveSummaryFragment extends Fragment implements View.OnClickListener {
    /**
     * Being public and static, this is one flag for every instance; in this class it is only read
     * and cleared in setUserVisibleHint, never set to true.
     */
    public static boolean isNeedUpdate = false;
    private TextView level;
    private ImageView levelImage;
    private TextView levelText;
    private ProgressBar skillAmountProgressBar;
    private TextView comingSoon;
    private View experienceContainer;
    private Button takeReward;
    private View skillContainer;
    private TextView skillName;
    private TextView experienceAmount;
    private TextView everydayProgressText;
    private ProgressBar everydayProgressBar;
    private TextView giveGiftProgressText;
    private ProgressBar giveGiftProgressBar;
    private TextView playGameProgressText;
    private ProgressBar playGameProgressBar;
    private View layoutRoot;

    private Context context;
    private IvpAchieveActivity achieveActivity;

    private int userId;
    /**
     * Holds getNextLevel from the last summary; takeReward sends it, so a claim always refers to
     * the level shown most recently.
     */
    private int mLevel;
    /**
     * Stays false until the first load in onActivityCreated, so a visibility hint that arrives
     * before the views are bound does not start a load.
     */
    private boolean isViewCreated;
    /**
     * Indexed by level minus one: level 1 uses index 0 and level 5 uses index 4.
     */
    private int[] levelImageArray = new int[]{
            R.drawable.ivp_mine_achieve_level1,
            R.drawable.ivp_mine_achieve_level2,
            R.drawable.ivp_mine_achieve_level3,
            R.drawable.ivp_mine_achieve_level4,
            R.drawable.ivp_mine_achieve_level5
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an IvpAchieveActivity or this cast throws; the reference is used to
        // toggle the badge when claim status arrives.
        this.achieveActivity = (IvpAchieveActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ivp_fragment_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Every view the summary callback writes to is bound here, before onActivityCreated starts
        // the request.
        layoutRoot = view.findViewById(R.id.ll_summary_root);
        levelImage = (ImageView) view.findViewById(R.id.iv_achieve_level);
        level = (TextView) view.findViewById(R.id.tv_achieve_level);
        levelText = (TextView) view.findViewById(R.id.tv_progress_total);
        skillAmountProgressBar = (ProgressBar) view.findViewById(R.id.pb_total);
        comingSoon = (TextView) view.findViewById(R.id.tv_coming_soon);
        skillName = (TextView) view.findViewById(R.id.tv_achieve_skill);
        experienceContainer = view.findViewById(R.id.ll_take_reward);
        skillContainer = view.findViewById(R.id.ll_reward);
        experienceAmount = (TextView) view.findViewById(R.id.tv_achieve_reward_num);
        takeReward = (Button) view.findViewById(R.id.btn_take_reward);
        everydayProgressText = (TextView) view.findViewById(R.id.tv_progress_daily);
        giveGiftProgressText = (TextView) view.findViewById(R.id.tv_progress_gift);
        playGameProgressText = (TextView) view.findViewById(R.id.tv_progress_game);
        everydayProgressBar = (ProgressBar) view.findViewById(R.id.pb_daily);
        giveGiftProgressBar = (ProgressBar) view.findViewById(R.id.pb_gift);
        playGameProgressBar = (ProgressBar) view.findViewById(R.id.pb_game);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userId is read before loading but is used only by the claim request; the summary request
        // builds its own parameters.
        initUserId();
        loadSummary();
        // Set after the first load has been started, so the hint path only handles later reloads.
        isViewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when all three hold, and clears the flag so later visibility changes do not
        // reload again until it is set once more.
        if (isVisibleToUser && isViewCreated && isNeedUpdate) {
            loadSummary();
            isNeedUpdate = false;
        }
    }

    private void initUserId() {
        userId = CommonDataManager.getUserId();
    }

    private void loadSummary() {
        RtHttpClient.create(context).setObservable(
                ApiService.requestEndpoint25(ApiRequestFactory.paramsWithUserId(), 2352)
        ).execute(new ResponseCallback() {
            @Override
            public void onNext(Object result) {
                handleSummary((SummaryResponse) result);
            }

            public void handleSummary(SummaryResponse response) {
                // The root is shown on success and hidden in onError, so a failed load leaves no
                // stale data on screen.
                layoutRoot.setVisibility(View.VISIBLE);
                mLevel = response.getNextLevel();
                // The image changes only when the level has an entry: level 6 gives index 5, which
                // is not below 5, so the previous image stays.
                if (mLevel - 1 < levelImageArray.length) {
                    levelImage.setImageResource(levelImageArray[mLevel - 1]);
                }
                level.setText(String.format(Locale.getDefault(),
                        getString(R.string.imi_mine_achieve_level), mLevel));

                String achieveProgress = response.getTotal();
                // The total is expected as "done/needed": "3/10" gives max 10 and progress 3. A
                // value without a slash leaves one element and index 1 throws, and a non-numeric
                // part makes Integer.valueOf throw NumberFormatException.
                String[] achieveProgressArray = achieveProgress.split("/");
                levelText.setText(achieveProgress);
                skillAmountProgressBar.setMax(Integer.valueOf(achieveProgressArray[1]));
                skillAmountProgressBar.setProgress(Integer.valueOf(achieveProgressArray[0]));

                // 下一等级信息
                int levelRewardAmount = response.getNexLevelPropNum();
                String levelRewardSkill = response.getNextLevelPrizeDesc();
                // A zero amount with an empty description means the next level has no reward, so
                // the coming-soon text replaces the reward area.
                if (levelRewardAmount == 0 && levelRewardSkill.isEmpty()) {
                    comingSoon.setVisibility(View.VISIBLE);
                    experienceContainer.setVisibility(View.GONE);
                } else {
                    comingSoon.setVisibility(View.GONE);
                    experienceContainer.setVisibility(View.VISIBLE);
                    // An empty description with a nonzero amount shows the amount. Any non-empty
                    // description shows the skill text instead, even when the amount is also
                    // nonzero.
                    if (levelRewardSkill.isEmpty()) {
                        // 经验值
                        skillName.setVisibility(View.GONE);
                        skillContainer.setVisibility(View.VISIBLE);
                        experienceAmount.setText(String.format(Locale.getDefault(),
                                getString(R.string.imi_mine_achieve_reward_num), levelRewardAmount));
                    } else {
                        // 技能
                        skillName.setVisibility(View.VISIBLE);
                        skillContainer.setVisibility(View.GONE);
                        skillName.setText(String.format(
                                Locale.getDefault(), getString(R.string.imi_mine_achieve_reward_skill), levelRewardSkill));

                    }
                }

                // 领经验或技能状态
                int status = response.getNextLevelPrizeStatus();
                // Status 0 shows the plain background, removes the listener and hides badge 0.
                // Status 1 makes the button clickable. Any other value leaves the button and badge
                // as they were.
                switch (status) {
                    case 0:
                        takeReward.setBackgroundResource(R.drawable.ivp_btn_achieve);
                        takeReward.setOnClickListener(null);
                        achieveActivity.setBadgeVisible(0, false);
                        break;
                    case 1:
                        takeReward.setBackgroundResource(R.drawable.ivp_common_btn_dialog_ok_selector);
                        takeReward.setOnClickListener(AchieveSummaryFragment.this);
                        // Same no-reward test as above, so a claimable status with nothing to
                        // claim does not light the badge.
                        if (!(levelRewardAmount == 0 && levelRewardSkill.isEmpty())) {
                            achieveActivity.setBadgeVisible(0, true);
                        }
                        break;
                    default:
                        break;
                }
                // setBackgroundResource can take the padding of the new drawable, so the padding
                // is reset after either background is applied.
                takeReward.setPadding(0, 0, 0, 0);

                // 每日
                String everyday = response.getDaily();
                String[] everydayArray = everyday.split("/");
                everydayProgressText.setText(everyday);
                everydayProgressBar.setMax(Integer.valueOf(everydayArray[1]));
                everydayProgressBar.setProgress(Integer.valueOf(everydayArray[0]));

                // 赠送礼物
                String giveGift = response.getGift();
                // The gift counter uses the same split-and-parse steps.
                String[] giveGiftArray = giveGift.split("/");
                giveGiftProgressText.setText(giveGift);
                giveGiftProgressBar.setMax(Integer.valueOf(giveGiftArray[1]));
                giveGiftProgressBar.setProgress(Integer.valueOf(giveGiftArray[0]));

                // 玩游戏
                String playGame = response.getGame();
                // The game counter also uses the same split-and-parse steps.
                String[] playGameArray = playGame.split("/");
                playGameProgressText.setText(playGame);
                playGameProgressBar.setMax(Integer.valueOf(playGameArray[1]));
                playGameProgressBar.setProgress(Integer.valueOf(playGameArray[0]));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Hides the whole summary after the base callback has handled the error.
                layoutRoot.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The claim button is the only view given this listener, and only while status is 1.
        switch (v.getId()) {
            case R.id.btn_take_reward:
                takeReward();
                break;
            default:
                break;
        }
    }

    private void takeReward() {
        // Sends the user id and the level from the latest summary. If no summary has loaded yet,
        // mLevel is still 0.
        RtHttpClient.create(context).setObservable(
                ApiService.requestEndpoint27(ApiRequestFactory.levelParams(userId, mLevel), 2353)
        ).execute(new ResponseCallback() {
            @Override
            public void onNext(Object result) {
                handleResult((CommonResultResponse) result);
            }

            public void handleResult(CommonResultResponse response) {
                ToastUtils.showToast(context, response.getMessage());
                // The message is shown for every result; only result 1 triggers a reload, which
                // refreshes the button, badge and counters.
                if (response.getResult() == 1) {
                    loadSummary();
                }
            }
        });
    }
}
