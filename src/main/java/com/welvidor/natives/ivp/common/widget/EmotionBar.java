/*
 * Builds a paged emoji picker. Standard emoji image resources and VIP image resources are split
 * into pages of up to emotionsPerPage icons, and the pages are shown by an EmojiPagerAdapter
 * inside a ViewFlow, with a circle indicator tracking the current page. Standard pages come first
 * and VIP pages follow, so a page position below the standard page count means a standard page and
 * any other position means a VIP page. A click on an icon is mapped back to a name from
 * EmotionUtil and passed to the listener given to setEmotionAction. VIP names are only passed on
 * when the user's vipLevel is at least 3. Two buttons jump to the first page of each set and show
 * which set is on screen.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import adapter.EmojiPagerAdapter;

import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.ivp.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情栏：分页显示标准表情和VIP表情，VIP表情需要VIP等级达到3才能使用。
 */
public class EmotionBar extends LinearLayout {

    /**
     * Page size. Both page counts and the flat index math in the click handler depend on it; for
     * example, page 2, slot 5 maps to index 2*18+5 = 41.
     */
    private int emotionsPerPage = 18;
    private ViewFlow viewFlow;
    private ChgCircleFlowIndicator indicator;
    /**
     * Receives the selected names. It may stay null, and the click handler checks for that before
     * calling it.
     */
    private OnEmotionSelectedListener emotionAction;

    /**
     * One list of drawable resource ids per page, with standard pages first and VIP pages after.
     * It is filled once in initViews and then handed to the adapter.
     */
    private ArrayList<List<Integer>> emotionGroups = new ArrayList<>();

    public EmotionBar(Context context) {
        super(context);
        initViews(context);
    }

    public EmotionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EmotionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Each constructor calls this once. It builds the page data, wires the adapter, indicator and
     * buttons, and recycles the TypedArrays at the end.
     */
    private void initViews(final Context context) {
        //加入view
        View rootView = LayoutInflater.from(context).inflate(R.layout.ivp_common_emotion_bar, null);
        addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        //引用控件
        final Button standardButton = (Button) findViewById(R.id.standard_expression_switch_btn);
        final Button vipButton = (Button) findViewById(R.id.vip_expression__switch_btn);
        viewFlow = (ViewFlow) findViewById(R.id.input_emo_viewflow);
        indicator = (ChgCircleFlowIndicator) findViewById(R.id.input_emo_viewflowindic);

        //指示器和开关互动
        indicator.loadBitmaps();
        TypedArray emojiImgs = getResources().obtainTypedArray(R.array.imi_emoji_images);
        // Ceiling division. For example, 40 images give 40/18 = 2, plus 1 for the remainder of 4,
        // so there are 3 pages and the last one holds 4 icons.
        int emojiPageCount = emojiImgs.length() / emotionsPerPage;
        if (emojiImgs.length() % emotionsPerPage != 0) emojiPageCount++;
        TypedArray vipImgs = getResources().obtainTypedArray(R.array.imi_vip_expression_icon_array);
        int vipPageCount = vipImgs.length() / emotionsPerPage;
        if (vipImgs.length() % emotionsPerPage != 0) vipPageCount++;

        // The side buffer and the indicator count are both set to the total page count across both
        // sets.
        viewFlow.setmSideBuffer(emojiPageCount + vipPageCount);
        indicator.viewCount = emojiPageCount + vipPageCount;
        viewFlow.setFlowIndicator(indicator);

        for (int j = 0; j < emojiPageCount + vipPageCount; j++) {
            List<Integer> data = new ArrayList<>();
            if (j < emojiPageCount) {
                int base = j * emotionsPerPage;
                // The last page takes only what remains. With 40 images, page 2 has base 36 and
                // holds 40-36 = 4 icons.
                int count = emojiImgs.length() - base >= emotionsPerPage ? emotionsPerPage
                        : emojiImgs.length() - base;
                for (int k = 0; k < count; k++) {
                    data.add(emojiImgs.getResourceId(k + base, 0));
                }
            } else {
                // VIP pages are numbered from zero after the standard pages, so the first VIP page
                // (j = emojiPageCount) starts at base 0.
                int base = (j - emojiPageCount) * emotionsPerPage;
                int count = vipImgs.length() - base >= emotionsPerPage ? emotionsPerPage : vipImgs.length() - base;
                for (int k = 0; k < count; k++) {
                    data.add(vipImgs.getResourceId(k + base, 0));
                }
            }
            emotionGroups.add(data);
        }

        EmojiPagerAdapter adapter = new EmojiPagerAdapter(emotionGroups);
        // Effectively-final copy so the anonymous listeners below can read the standard page
        // count.
        final int finalEmojiPageCount = emojiPageCount;
        adapter.setOnEmojiClickListener(new EmojiPagerAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the slot within a page. The ViewFlow's current page decides which
                // set the click belongs to and the offset into that set.
                int i = viewFlow.getSelectedItemPosition();
                if (i >= finalEmojiPageCount) {
                    if (CommonDataManager.getUserInfo(context).vipLevel >= 3) {
                        // For example, with 3 standard pages, page 4, slot 2 gives (4-3)*18+2 = 20
                        // in the VIP name array.
                        int index = (i - finalEmojiPageCount) * (emotionsPerPage) + position;
                        if (emotionAction != null) {
                            emotionAction.emotionSelected(EmotionUtil.vipEmojiNames[index],true);
                        }
                    } else {
                        // Below level 3 the listener is not called at all; only the tip is shown.
                        Toast.makeText(context, R.string.imi_vip_expression_use_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (emotionAction != null) {
                        emotionAction.emotionSelected(EmotionUtil.emojiNames[i * emotionsPerPage + position], false);
                    }
                }
            }
        });
        viewFlow.setAdapter(adapter);
        viewFlow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // Keeps the two buttons in step when the user swipes across the boundary between
                // the sets.
                if (position < finalEmojiPageCount) {
                    vipButton.setSelected(false);
                    standardButton.setSelected(true);
                } else {
                    vipButton.setSelected(true);
                    standardButton.setSelected(false);
                }
            }
        });
        vipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vipButton.setSelected(true);
                standardButton.setSelected(false);
                // Jumps to the first VIP page, which sits right after the last standard page.
                viewFlow.setSelection(finalEmojiPageCount);
            }
        });
        standardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vipButton.setSelected(false);
                standardButton.setSelected(true);
                viewFlow.setSelection(0);
            }
        });
        // Resource ids were already copied into emotionGroups, so the pages no longer need these
        // arrays.
        emojiImgs.recycle();
        vipImgs.recycle();
    }

    public void setEmotionAction(OnEmotionSelectedListener action) {
        this.emotionAction = action;
    }

    /**
     * str comes from the EmotionUtil name arrays. isVip is true only for clicks on VIP pages.
     */
    public interface OnEmotionSelectedListener {
        void emotionSelected(String str, boolean isVip);
    }
}
