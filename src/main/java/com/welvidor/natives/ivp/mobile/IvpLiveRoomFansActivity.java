/*
 * Shows a room's fan ranking in three tabs, one per period in tabTitleResIds. onCreate reads the
 * roomId extra, styles the tabs, then sends one HTTP request. handleRankData splits the reply's
 * day, week and month arrays into three lists through parseRankList and collects them in
 * fansRankLists. Only then does it attach pagerAdapter to the ViewPager and link the TabLayout.
 * Each page is built on demand: a centred hint when that period's list is empty, otherwise a
 * ListView backed by FansRankAdapter whose rows open the tapped user's profile.
 */
package com.welvidor.natives.ivp.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import request.ChannelApi;
import callback.ResponseCallback;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.bean.FansRankEntity;
import com.welvidor.natives.ivp.sdk.R;
import params.ApiRequestFactory;
import app.image.ImageLoader;
import app.image.ImiSdkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpLiveRoomFansActivity extends BaseActivity2 {
    private String logTag = "IvpLiveRoomFansActivity";

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Activity activity;
    private String roomId;

    /**
     * Holds the day, week and month lists in that order, and pager position indexes straight into
     * it. handleRankData appends to it rather than replacing it.
     */
    private ArrayList<List<FansRankEntity>> fansRankLists = new ArrayList<>();
    private List<FansRankEntity> dayFansList = new ArrayList<>();
    private List<FansRankEntity> weekFansList = new ArrayList<>();
    private List<FansRankEntity> monthFansList = new ArrayList<>();

    /**
     * Must keep the same length and order as fansRankLists, because getPageTitle indexes it by
     * pager position.
     */
    private int[] tabTitleResIds = new int[]{
            R.string.imi_room_fans_day,
            R.string.imi_room_fans_week,
            R.string.imi_room_fans_month};

    /**
     * Puts the room id in the "roomId" extra, which onCreate reads back.
     */
    public static void start(Context context, String roomId) {
        Intent intent = new Intent(context, IvpLiveRoomFansActivity.class);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request, because requestFansRank sends it as the room parameter.
        roomId = getIntent().getStringExtra("roomId");

        setContentView(R.layout.ivp_live_room_fans_activity);
        setTitle(R.string.imi_room_fans_title);

        // Kept so that loadAvatar, called from inside the adapters, can pass the activity to the
        // image loader.
        activity = this;

        initViews();

        // The views must exist first, because the reply handler sets the adapter on viewPager.
        requestFansRank();
    }


    private void initViews() {
        viewPager = (ViewPager)findViewById(R.id.vp_layout);
        tabLayout = (TabLayout)findViewById(R.id.tab_page_indicator);
        // Unselected tabs use the normal text colour and the selected tab uses red, matching the
        // indicator colour set below.
        tabLayout.setTabTextColors(
                getResources().getColor(R.color.imi_text_color),
                getResources().getColor(R.color.imi_red)
        );
        tabLayout.setSelectedTabIndicatorColor(
                getResources().getColor(R.color.imi_red)
        );


    }

    private void requestFansRank() {
        // Builds a room request from ApiRequestFactory.roomParams with the fixed code 1087, shows
        // a wait dialog while it runs, and passes the reply on to handleRankData.
        RtHttpClient.create(this).
                setObservable(ChannelApi.requestFourth(ApiRequestFactory.roomParams(roomId), 1087))
                .setShowWaitDialog(true)
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // Casts the untyped result to JSONObject, so the reply must arrive as
                        // parsed JSON.
                        onResponse((JSONObject) o);
                    }

                    public void onResponse(JSONObject response) {
                        handleRankData(response);
                    }
                });
    }

    private void handleRankData(JSONObject response) {
        try {
            // All three keys must be present. A missing one throws JSONException before any list
            // is added, so the pager is never set up and the screen stays empty.
            JSONArray day = response.getJSONArray("dayRankList");
            JSONArray week = response.getJSONArray("weekRankList");
            JSONArray month = response.getJSONArray("monthRankList");

            // This order fixes the tab order: position 0 is day, 1 is week and 2 is month.
            fansRankLists.add(parseRankList(day, dayFansList));
            fansRankLists.add(parseRankList(week, weekFansList));
            fansRankLists.add(parseRankList(month, monthFansList));

            // The adapter is attached only after the lists are filled, so getCount already reports
            // 3. setupWithViewPager then makes one tab per page, titled through getPageTitle.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears outList and refills it with one entity per array element, then returns that same list
     * so it can be added straight to fansRankLists. An element missing any of the six fields is
     * skipped by the catch. For example, a 10-element array with one bad entry yields 9 rows, and
     * the later ranks move up by one.
     */
    private List<FansRankEntity> parseRankList(JSONArray json, List<FansRankEntity> outList) {
        outList.clear();
        for (int i = 0; i < json.length(); i++) {
            FansRankEntity fansRankEntity = new FansRankEntity();
            try {
                JSONObject jsonObject = json.getJSONObject(i);
                fansRankEntity.setUserId(jsonObject.getInt("userId"));
                fansRankEntity.setImgUrl(jsonObject.getString("avatar"));
                fansRankEntity.setNickname(jsonObject.getString("nickName"));
                fansRankEntity.setVip(jsonObject.getInt("vip"));
                fansRankEntity.setRichLevel(jsonObject.getInt("level"));
                fansRankEntity.setScore(jsonObject.getLong("score"));
                outList.add(fansRankEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return outList;
    }

    /**
     * Row adapter for one period's list; a row's position is also its rank.
     */
    public class FansRankAdapter extends BaseAdapter {
        List<FansRankEntity> fans;

        FansRankAdapter(List<FansRankEntity> fans) {
            this.fans = fans;
        }

        @Override
        public int getCount() {
            return fans.size();
        }

        @Override
        public Object getItem(int position) {
            return fans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FansItemViewHolder viewHolder;
            // Inflates the row and caches its child views only for a new row; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ivp_live_room_rank_fans_item, null);

                viewHolder = new FansItemViewHolder();
                viewHolder.indexImage = (ImageView)convertView.findViewById(R.id.iv_index);
                viewHolder.nickNameText = (TextView)convertView.findViewById(R.id.tv_nick_name);
                viewHolder.avatarImage = (ImageView)convertView.findViewById(R.id.iv_avatar);
                viewHolder.richLevelImage = (ImageView)convertView.findViewById(R.id.iv_richlevel);
                viewHolder.vipImage = (ImageView)convertView.findViewById(R.id.iv_vip);
                viewHolder.scoreText = (TextView)convertView.findViewById(R.id.tv_score);


                convertView.setTag(viewHolder);
            }

            FansRankEntity rankEntity = fans.get(position);
            Logger2.info(logTag, "user: " + rankEntity.getNickname());
            viewHolder = (FansItemViewHolder)convertView.getTag();
            // The rank icon uses a 1-based index, so position 0 gets the icon for rank 1.
            viewHolder.indexImage.setBackgroundResource(LevelIconUtils.getRankIndexIcon(position + 1));
            loadAvatar(viewHolder.avatarImage, rankEntity.getImgUrl());

            viewHolder.nickNameText.setText(rankEntity.getNickname());
            viewHolder.richLevelImage.setImageResource(LevelIconUtils.getRichLevelIcon(rankEntity.getRichLevel()));
            viewHolder.vipImage.setImageResource(LevelIconUtils.getVipIcon(rankEntity.getVip()));
            // Concatenating with an empty string turns the long score into text for setText.
            viewHolder.scoreText.setText("" + rankEntity.getScore());

            return convertView;
        }
    }

    /**
     * Caches the six child views of one row so that recycled rows skip findViewById.
     */
    public class FansItemViewHolder {
        public ImageView indexImage;
        public TextView nickNameText;
        public ImageView avatarImage;
        public ImageView richLevelImage;
        public ImageView vipImage;
        public TextView scoreText;
    }

    public void loadAvatar(ImageView imageView, String url) {
        ImageLoader.loadWithTransform(activity, imageView, url);

    }

    /**
     * Each page is built directly as a view. instantiateItem returns the added view itself as the
     * page key, which is why isViewFromObject compares by identity and destroyItem casts the key
     * back to View to remove it.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return fansRankLists != null ? fansRankLists.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitleResIds[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A period with no entries gets a full-page centred hint instead of an empty list.
            if (fansRankLists.get(position).size() == 0) {
                TextView emptyHintText = new TextView(container.getContext());
                view = emptyHintText;
                emptyHintText.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyHintText.setText(R.string.imi_empty_page_hint);
                emptyHintText.setTextColor(getResources().getColor(R.color.imi_text_color));
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the hint is 18sp.
                emptyHintText.setTextSize(2, 18);
                emptyHintText.setGravity(Gravity.CENTER);

                container.addView(emptyHintText);
            } else {
                ListView listView = new ListView(container.getContext());
                view = listView;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listView.setLayoutParams(params);
                listView.setAdapter(new FansRankAdapter(fansRankLists.get(position)));
                listView.setDivider(new ColorDrawable(getResources().
                        getColor(R.color.imi_list_item_divider_color)));
                listView.setDividerHeight(1);
                listView.setVerticalScrollBarEnabled(false);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Finds the tapped entity through the selected tab's list and the row
                        // position, then opens that user's profile with its id and nickname.
                        FansRankEntity entity = fansRankLists.get(tabLayout.getSelectedTabPosition()).get(position);
                        ImiSdkClient.getInstance().openProfile(IvpLiveRoomFansActivity.this, entity.getUserId(), entity.getNickname());
                    }
                });
                container.addView(listView, params);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    };


}
