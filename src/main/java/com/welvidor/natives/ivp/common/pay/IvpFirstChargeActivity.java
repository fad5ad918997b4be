/*
 * Shows a three-tab pager for first-recharge, VIP-upgrade and VIP-purchase gift packages, and lets
 * the user recharge or claim each package. onCreate builds a ChargePagerAdapter with no pages, and
 * loadPackageInfo then sends request 2200. parseChargeInfo copies the response into the activity's
 * fields and shows three pages, and getItem hands those values to each new fragment as its
 * argument bundle. Each fragment sends its own claim request (1102, 2201 or 2202) and updates only
 * its own views. After a recharge result the activity reloads everything, and finish() saves a
 * "shakeVipPkg" preference computed from the last parsed statuses.
 */
package com.welvidor.natives.ivp.common.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import callback.ResponseCallback;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.sdk.R;
import params.ApiRequestFactory;
import request.ChannelApi;
import app.image.ImageLoader;
import app.image.ImiSdkClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首冲礼包、VIP购买礼包界面
 */
public class IvpFirstChargeActivity extends BaseActivity2 implements View.OnClickListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    ChargePagerAdapter pagerAdapter;

    /**
     * Response values written by parseChargeInfo and copied into fragment arguments by getItem;
     * until the first response they keep their Java defaults (0, or null for the lists).
     */
    int needRechargeGold;
    int nextVip;
    int hasRecharged = 0;
    int firstRechargePkgCode;
    int firstRechargePkgStatus;
    int firstRechargePkgId;

    int saveVipGold;
    /**
     * Eleven upgrade-gift statuses where index i belongs to VIP level i+1: -1 not reached, 0
     * claimable, anything else already claimed.
     */
    ArrayList<Integer> vipUpgradePkgInfo;
    /**
     * Eleven purchase statuses indexed the same way as vipUpgradePkgInfo, read by
     * ValuableChargeAdapter with the same -1/0/other meaning.
     */
    ArrayList<Integer> vipCanBuyPkgInfo;
    /**
     * Purchasable packages sorted by ascending vipLevel, so that ValuableChargeAdapter can index
     * them by row position.
     */
    ArrayList<VipCanBuyPkg> vipCanBuyPkgList;

    /**
     * Shared by the activity's own recharge button and the recharge buttons in all three
     * fragments; onActivityResult reloads the package data only for this code.
     */
    private static final int REQUEST_CODE_CHARGE = 1001;
    private String roomId;

    private static String TAG = "IvpFirstChargeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing or empty roomId is replaced with "" so the adapter and the fragment bundles
        // never carry null, and that case also selects the transparent red theme.
        roomId = getIntent().getStringExtra("roomId");
        if (TextUtils.isEmpty(roomId)) {
            roomId = "";
            // setTheme must run before super.onCreate and setContentView, or the window is built
            // with the default theme.
            setTheme(R.style.imi_Transparent_red);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_pay_activity_first_charge);
        viewPager = (ViewPager) findViewById(R.id.first_charge_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.viewpager_tab_layout);

        findViewById(R.id.first_charge_close_iv).setOnClickListener(this);
        // The adapter starts with pageCount 0, so no fragment is built before parseChargeInfo has
        // filled the fields it copies into arguments.
        pagerAdapter = new ChargePagerAdapter(getSupportFragmentManager(), roomId, getStoredUserId());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabTextColors(Color.WHITE, Color.YELLOW);
        tabLayout.setSelectedTabIndicatorColor(Color.YELLOW);

        // The first load; it runs again after each recharge result in onActivityResult.
        loadPackageInfo();
    }

    /**
     * Reads the user id on every call instead of caching it, so each request uses the current
     * stored user.
     */
    protected int getStoredUserId() {
        return CommonDataManager.getUserInfo(this).userId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.first_charge_close_iv) {
            finish();
        } else if (id == R.id.btn_charge) {
            // Opens the amount chooser for this room; its result comes back through
            // onActivityResult with REQUEST_CODE_CHARGE.
            ImiSdkClient.getInstance().openChooseAmount(this, roomId, REQUEST_CODE_CHARGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHARGE:
                // Passes the chooser's result code on to whoever started this activity; the empty
                // Intent carries no extras.
                setResult(resultCode, new Intent());
                // Reloads so that statuses changed by the recharge (for example a first-recharge
                // package that becomes claimable) show in rebuilt pages.
                loadPackageInfo();
                break;
            default:
                break;
        }
    }

    private void loadPackageInfo() {
        // Request 2200 carries only the user id; the callback assumes the response object is a
        // JSONObject.
        RtHttpClient.create(this).setObservable(ChannelApi.requestFourth(ApiRequestFactory.userIdParams(getStoredUserId()), 2200)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject o) {
                Logger2.debug(TAG, o.toString());
                // Parsing must finish before setupWithViewPager, because the tab titles come from
                // getPageTitle and the tab count from the new pageCount of 3.
                pagerAdapter.parseChargeInfo(o);
                tabLayout.setupWithViewPager(viewPager);
                // The "tap" extra picks the starting tab (default 0); it is applied again on every
                // reload, so the pager goes back to that tab after a recharge.
                int tap = getIntent().getIntExtra("tap", 0);
                viewPager.setCurrentItem(tap);
            }
        });
    }

    @Override
    public void finish() {
        // The preference below is written after super.finish(), so closing the screen is never
        // delayed by the loop.
        super.finish();

        // The flag becomes true once any upgrade status is 0 (claimable) and stays true. For
        // example [-1, 0, 1, …] gives true at index 1, while all -1 or 1 values leave it false.
        boolean shakeVipPkg = false;
        if (vipUpgradePkgInfo != null) {

            int size = vipUpgradePkgInfo.size();

            for (int i = 0; i < size; i++) {
                if (shakeVipPkg || vipUpgradePkgInfo.get(i) == 0) {
                    shakeVipPkg = true;
                }
            }

        }

        // A claimable first-recharge package also sets the flag. Before any response the field is
        // still 0, so closing before data arrives stores true.
        shakeVipPkg = shakeVipPkg || firstRechargePkgStatus == 0;

        // This runs after any write to the same key by FirstChargeFragment, so the value computed
        // here is the one left when the screen closes.
        PreferenceHelper.putBoolean("shakeVipPkg", shakeVipPkg, this);

    }

    /**
     * An inner class, so getItem and parseChargeInfo read and write the enclosing activity's
     * fields directly rather than holding their own copy of the data.
     */
    class ChargePagerAdapter extends FragmentPagerAdapter {
        String roomId;
        int uid;
        /**
         * Zero until parseChargeInfo runs, then fixed at 3; positions 0, 1 and 2 map to the
         * first-recharge, upgrade and purchase fragments.
         */
        int pageCount = 0;
        /**
         * Raised by parseChargeInfo so every reload gives the pages new ids and new fragments.
         */
        int dataVersion = 0;

        public ChargePagerAdapter(FragmentManager fm, String roomId, int uid) {
            super(fm);
            this.roomId = roomId;
            this.uid = uid;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds its fragment tags from this id. For example, after the
            // first parse the ids are 3, 4 and 5, and after the second they are 6, 7 and 8, so old
            // fragments are never reused with stale arguments.
            return (long) dataVersion * 3 + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop every current page on notifyDataSetChanged and
            // ask getItem again.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose bundle is filled from the activity fields as
            // they are at this moment; the fragments read only these bundles, never the activity.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FirstChargeFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("roomId", roomId);
                    args1.putInt("uid", uid);
                    args1.putInt("firstRechargePkgCode", firstRechargePkgCode);
                    args1.putInt("hasRecharged", hasRecharged);
                    args1.putInt("firstRechargePkgStatus", firstRechargePkgStatus);
                    args1.putInt("firstRechargePkgId", firstRechargePkgId);

                    fragment.setArguments(args1);
                    break;
                case 1:
                    fragment = new GradeChargeFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("roomId", roomId);
                    args2.putInt("uid", uid);
                    args2.putInt("needRechargeGold", needRechargeGold);
                    args2.putInt("nextVip", nextVip);
                    // The list goes in as a Serializable; GradeChargeAdapter.setData later removes
                    // its first element.
                    args2.putSerializable("vipUpgradePkgInfo", vipUpgradePkgInfo);
                    fragment.setArguments(args2);
                    break;
                case 2:
                    fragment = new ValuableChargeFragment();
                    Bundle args3 = new Bundle();
                    args3.putString("roomId", roomId);
                    args3.putInt("uid", uid);
                    args3.putInt("saveVipGold", saveVipGold);
                    args3.putSerializable("vipCanBuyPkgInfo", vipCanBuyPkgInfo);
                    // The Parcelable list is read back by ValuableChargeFragment under this exact
                    // key, with its capital V.
                    args3.putParcelableArrayList("VipCanBuyPkgList", vipCanBuyPkgList);
                    args3.putInt("nextVip", nextVip);
                    fragment.setArguments(args3);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0–2 yields an empty title; pageCount never goes above 3.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.imi_first_charge_pkg_text);
                    break;
                case 1:
                    title = getString(R.string.imi_grade_charge_pkg_text);
                    break;
                case 2:
                    title = getString(R.string.imi_charge_pkg_text);
                    break;
            }
            return title;
        }

        /**
         * Sets every shared field from the response, replaces the three lists with new ones, and
         * then makes the pager rebuild all pages. It expects the vipUpgradePkgInfo,
         * vipCanBuyPkgInfo and vipCanBuyPkg objects to be present, and each package to carry an
         * imgResource array.
         */
        public void parseChargeInfo(JSONObject object) {

            needRechargeGold = object.optInt("needRechargeGold");
            nextVip = object.optInt("nextVip");
            // Missing keys fall back to these defaults; a missing firstRechargePkgStatus becomes
            // -1, which FirstChargeFragment shows as a disabled "not complete" button.
            hasRecharged = object.optInt("hasRecharged", 0);
            firstRechargePkgCode = object.optInt("firstRechargePkgCode", 0);
            firstRechargePkgStatus = object.optInt("firstRechargePkgStatus", -1);

            firstRechargePkgId = object.optInt("firstRechargePkgId", 0);

            saveVipGold = object.optInt("saveVipGold", 0);

            JSONObject vipUpgradePkgInfoJsonObject = object.optJSONObject("vipUpgradePkgInfo");
            vipUpgradePkgInfo = new ArrayList<>();
            // Keys "1" to "11" become list indices 0 to 10, and a missing level is stored as -1.
            // For example {"2":0} gives [-1, 0, -1, …] with eleven entries.
            for (int i = 1; i <= 11; i++) {
                int upgrade = vipUpgradePkgInfoJsonObject.optInt(String.valueOf(i), -1);
                vipUpgradePkgInfo.add(upgrade);
            }

            JSONObject jsonObject = object.optJSONObject("vipCanBuyPkgInfo");

            vipCanBuyPkgInfo = new ArrayList<>();
            for (int i = 1; i <= 11; i++) {
                int canBuy = jsonObject.optInt(String.valueOf(i), -1);
                vipCanBuyPkgInfo.add(canBuy);
            }

            // Each key of this object is kept as pkgKey; ValuableChargeAdapter later parses it
            // with Integer.valueOf, so the keys must be numeric strings.
            JSONObject vipCanBuyPkgObject = object.optJSONObject("vipCanBuyPkg");
            Iterator<String> iterator = vipCanBuyPkgObject.keys();

            vipCanBuyPkgList = new ArrayList<>();

            // JSONObject key order is not defined, which is why the list is sorted after this
            // loop.
            while (iterator.hasNext()) {
                VipCanBuyPkg vipCanBuyPkg = new VipCanBuyPkg();
                vipCanBuyPkg.pkgKey = iterator.next();
                JSONObject itemObject = vipCanBuyPkgObject.optJSONObject(vipCanBuyPkg.pkgKey);
                vipCanBuyPkg.vipLevel = itemObject.optInt("vipLevel");
                vipCanBuyPkg.buyLimit = itemObject.optInt("buyLimit");
                vipCanBuyPkg.version = itemObject.optString("version");

                // Image URLs are kept in array order; ValuableChargeAdapter adds one ImageView per
                // URL.
                JSONArray jsonArray = itemObject.optJSONArray("imgResource");
                vipCanBuyPkg.imgResources = new ArrayList<>();
                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                    String string = jsonArray.optString(i1);
                    vipCanBuyPkg.imgResources.add(string);
                }

                vipCanBuyPkgList.add(vipCanBuyPkg);
            }

            // Sorts ascending by vipLevel by subtracting levels, for example 3 - 7 < 0 puts level
            // 3 first, so row position lines up with the level order.
            Collections.sort(vipCanBuyPkgList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareVipLevel((VipCanBuyPkg) lhs, (VipCanBuyPkg) rhs);
                }

                public int compareVipLevel(VipCanBuyPkg o1, VipCanBuyPkg o2) {
                    return o1.vipLevel - o2.vipLevel;
                }
            });

            // 数据到达后才显示三个页面
            pageCount = 3;
            dataVersion++;
            // With pageCount now 3 and POSITION_NONE, ViewPager destroys the current pages and
            // calls getItem, which copies the newly parsed fields into new bundles.
            notifyDataSetChanged();
        }
    }

    /**
     * The first-recharge tab: the claim button's state comes from firstRechargePkgStatus, and one
     * of three reward views is highlighted from firstRechargePkgCode once the user has recharged.
     */
    public static class FirstChargeFragment extends Fragment implements View.OnClickListener {
        View newKingLayout; // 新手
        View superKingView; // 超级
        View supremacyKingView; // 至尊
        Button gainButton;

        String rewardName;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ivp_pay_first_charge_tab_one_layout, container, false);
            newKingLayout = view.findViewById(R.id.new_king_layou);
            superKingView = view.findViewById(R.id.super_king);
            supremacyKingView = view.findViewById(R.id.supremacy_king);
            gainButton = (Button) view.findViewById(R.id.gain_gift_pkg_btn);
            gainButton.setOnClickListener(this);

            // Every value comes from the bundle built in getItem, so this view always reflects the
            // most recent parse.
            Bundle args = getArguments();
            int hasRecharged = args.getInt("hasRecharged");
            int firstRechargePkgCode = args.getInt("firstRechargePkgCode");

            int firstRechargePkgStatus = args.getInt("firstRechargePkgStatus");
            // -1 means not yet earned, 0 means claimable; any other value is treated as already
            // claimed.
            switch (firstRechargePkgStatus) {
                case -1:
                    gainButton.setText(getString(R.string.imi_festival_not_complete));
                    gainButton.setEnabled(false);
                    break;
                case 0:
                    gainButton.setText(getString(R.string.imi_festival_obtain_benefit));
                    gainButton.setEnabled(true);
                    break;
                default:
                    gainButton.setText(getString(R.string.imi_festival_obtained_benefit));
                    gainButton.setEnabled(false);
                    break;
            }

            // The highlight and rewardName are set only when hasRecharged is 1 and the code is 1,
            // 2 or 3; otherwise no view is selected and rewardName stays null.
            if (hasRecharged == 1) {
                switch (firstRechargePkgCode) {
                    case 1:
                        newKingLayout.setSelected(true);
                        rewardName = getString(R.string.imi_new_king);
                        break;
                    case 2:
                        superKingView.setSelected(true);
                        rewardName = getString(R.string.imi_super_king);
                        break;
                    case 3:
                        supremacyKingView.setSelected(true);
                        rewardName = getString(R.string.imi_supremacy_king);
                        break;
                }
            }
            // The recharge button sits in this fragment's layout, so it is wired here rather than
            // by the activity.
            view.findViewById(R.id.btn_first_charge).setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.gain_gift_pkg_btn) {
                // Request 1102 claims the first-recharge package with the uid and package id
                // copied into the arguments.
                HashMap<String, Object> params = ApiRequestFactory.pkgParams(getArguments().getInt("uid"), getArguments().getInt("firstRechargePkgId"));
                RtHttpClient.create(v.getContext()).setObservable(ChannelApi.requestFourth(params, 1102)).execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject object) {
                        // Only local views are updated on success; the activity's fields stay as
                        // they were until the next reload.
                        newKingLayout.setSelected(false);
                        superKingView.setSelected(false);
                        supremacyKingView.setSelected(false);
                        gainButton.setEnabled(false);
                        gainButton.setText(getString(R.string.imi_festival_obtained_benefit));
                        String tip = getString(R.string.imi_gain_gift_pkg_result_hint, rewardName);
                        Toast.makeText(getContext(), tip, Toast.LENGTH_LONG).show();
                        // Marks the flag directly, although the activity's finish() writes the
                        // same key again with its own result.
                        PreferenceHelper.putBoolean("shakeVipPkg", true, getContext());
                    }
                });
            } else if (id == R.id.btn_first_charge) {
                // Uses the same request code as the activity, so the chooser's result is handled
                // the same way.
                ImiSdkClient.getInstance().openChooseAmount(getContext(), getArguments().getString("roomId"), REQUEST_CODE_CHARGE);
            }
        }

    }

    /**
     * The upgrade tab: a fixed list of ten rows for VIP2 to SVIP, each with a claim button driven
     * by vipUpgradePkgInfo.
     */
    public static class GradeChargeFragment extends Fragment implements View.OnClickListener {
        GradeChargeAdapter adapter;
        int needRechargeGold;
        int nextVip;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            adapter = new GradeChargeAdapter();
            // The list is read in onCreate, so the adapter has its data before onCreateView
            // attaches it to the ListView.
            ArrayList<Integer> serializable = (ArrayList<Integer>) args.getSerializable("vipUpgradePkgInfo");
            adapter.setData(serializable);

            needRechargeGold = args.getInt("needRechargeGold");
            nextVip = args.getInt("nextVip");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ivp_pay_first_charge_tab_two_layout, container, false);
            view.findViewById(R.id.btn_first_charge).setOnClickListener(this);
            TextView tv = (TextView) view.findViewById(R.id.grade_charge_hint_tv);
            ListView listView = (ListView) view.findViewById(R.id.first_charge_tab_two_list_view);
            // Html.fromHtml(...).toString() keeps only the text of the HTML resource, so prefix
            // and suffix are joined as plain strings.
            String prefix = Html.fromHtml(getString(R.string.imi_grade_charge_hint_text_prefix)).toString();
            // Three cases: no VIP level yet, a positive or negative gold gap (the amount and
            // nextVip go into the suffix), or a gap of zero, which shows the prefix alone.
            if (nextVip <= 0) { //还不是VIP
                tv.setText(prefix + Html.fromHtml(getString(R.string.imi_vip_1_need_golds)).toString());
            } else if (needRechargeGold != 0) {
                tv.setText(prefix + Html.fromHtml(getString(R.string.imi_grade_charge_hint_text_suffix, String.valueOf(needRechargeGold), String.valueOf(nextVip))).toString());
            } else {
                tv.setText(prefix);
            }
            listView.setAdapter(adapter);
            // Rows start at VIP2, so nextVip - 2 is the row for nextVip. For example nextVip 5
            // scrolls to row 3 (VIP5); nextVip 0 or 1 is clamped to row 0.
            int selection = nextVip - 2 < 0 ? 0 : nextVip - 2; // 把低VIP等级作为选择
            listView.setSelection(selection);
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_first_charge) {
                ImiSdkClient.getInstance().openChooseAmount(getContext(), getArguments().getString("roomId"), REQUEST_CODE_CHARGE);
            }
        }

        /**
         * Maps row position to VIP level position+2, reading buyStatus with the same index after
         * setData has dropped the VIP1 entry.
         */
        class GradeChargeAdapter extends BaseAdapter {

            ArrayList<Integer> buyStatus;

            public void setData(ArrayList<Integer> buyStatus) {
                this.buyStatus = buyStatus;
                // An 11-entry list loses index 0 (VIP1), so the remaining ten line up with
                // getCount; a list of ten or fewer is kept as it is.
                if (this.buyStatus.size() > getCount()) {
                    this.buyStatus.remove(0); // 列表从VIP2开始，去掉第一项
                }
            }

            @Override
            public int getCount() {
                // The row count is fixed at 10, so buyStatus must hold at least ten entries after
                // setData.
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GradeChargeViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.ivp_pay_grade_charge_item_layout, null);
                    holder = new GradeChargeViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GradeChargeViewHolder) convertView.getTag();
                }

                // Row 0 is VIP2 and row 9 is level 11, which is labelled SVIP below; the same
                // level also selects the drawable level of all five icons.
                final int level = position + 2;
                holder.levelIcon1.setImageLevel(level);
                holder.levelIcon2.setImageLevel(level);
                holder.levelIcon3.setImageLevel(level);
                holder.levelIcon4.setImageLevel(level);
                holder.levelIcon5.setImageLevel(level);

                if (level == 11) {
                    holder.titleTv.setText("SVIP");
                } else {
                    holder.titleTv.setText("VIP" + level);
                }

                // The same three-way status rule as the first-recharge tab: -1 not reached, 0
                // claimable (title highlighted), any other value claimed.
                switch (buyStatus.get(position)) {
                    case -1:
                        holder.gainButton.setText(getString(R.string.imi_festival_not_complete));
                        holder.gainButton.setEnabled(false);
                        holder.titleTv.setSelected(false);
                        break;
                    case 0:
                        holder.gainButton.setText(getString(R.string.imi_festival_obtain_benefit));
                        holder.gainButton.setEnabled(true);
                        holder.titleTv.setSelected(true);

                        break;
                    default:
                        holder.gainButton.setText(getString(R.string.imi_festival_obtained_benefit));
                        holder.gainButton.setEnabled(false);
                        holder.titleTv.setSelected(false);
                        break;
                }

                // The listener is set again on every bind because rows are recycled; it captures
                // this row's level and position.
                holder.gainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request 2201 sends the uid and this row's VIP level (2–11).
                        HashMap<String, Object> params = ApiRequestFactory.vipPackageDefaultParams(getArguments().getInt("uid"), level);
                        RtHttpClient.create(getContext()).setObservable(ChannelApi.requestFourth(params, 2201)).execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((JSONObject) o);
                            }

                            public void handleResponse(JSONObject object) {
                                // Storing 1 makes the default branch draw the row as claimed on
                                // the redraw that follows; the server is not asked again.
                                buyStatus.set(position, 1);
                                notifyDataSetChanged();
                                Toast.makeText(getContext(), getString(R.string.imi_vip_obtain_success_hint), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                return convertView;
            }

            /**
             * Caches the row's views in the row's tag so recycled rows skip findViewById.
             */
            class GradeChargeViewHolder {
                TextView titleTv;
                ImageView levelIcon1;
                ImageView levelIcon2;
                ImageView levelIcon3;
                ImageView levelIcon4;
                ImageView levelIcon5;

                Button gainButton;

                public GradeChargeViewHolder(View itemView) {
                    titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
                    gainButton = (Button) itemView.findViewById(R.id.gain_gift_pkg_item_btn);
                    levelIcon1 = (ImageView) itemView.findViewById(R.id.item_iv_1);
                    levelIcon2 = (ImageView) itemView.findViewById(R.id.item_iv_2);
                    levelIcon3 = (ImageView) itemView.findViewById(R.id.item_iv_3);
                    levelIcon4 = (ImageView) itemView.findViewById(R.id.item_iv_4);
                    levelIcon5 = (ImageView) itemView.findViewById(R.id.item_iv_5);
                }
            }
        }
    }

    /**
     * The purchase tab: eleven rows for VIP1 to SVIP, combining purchase status, sorted package
     * data and fixed price strings from resources.
     */
    public static class ValuableChargeFragment extends Fragment implements View.OnClickListener {
        ValuableChargeAdapter adapter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter = new ValuableChargeAdapter();
            Bundle args = getArguments();
            // Both lists come from the bundle filled in getItem; setData also needs
            // getResources(), so it runs here, when the fragment is attached.
            ArrayList<VipCanBuyPkg> serializable2 = args.getParcelableArrayList("VipCanBuyPkgList");
            ArrayList<Integer> serializable3 = (ArrayList<Integer>) args.getSerializable("vipCanBuyPkgInfo");

            adapter.setData(serializable3, serializable2);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ivp_pay_first_charge_tab_three_layout, container, false);
            view.findViewById(R.id.btn_first_charge).setOnClickListener(this);
            TextView tv = (TextView) view.findViewById(R.id.grade_charge_hint_tv);
            int saveVipGold = getArguments().getInt("saveVipGold");
            // One below nextVip; the same value decides the hint text, the starting row, and which
            // -1 rows stay enabled in getView.
            int upVipLevel = getArguments().getInt("nextVip") - 1;

            String prefix = Html.fromHtml(getString(R.string.imi_valuable_charge_hint_text_prefix)).toString();
            // If upVipLevel is 0 or less the VIP1 requirement is shown; otherwise the saving
            // amount goes into the suffix, or the prefix stands alone when the saving is 0.
            if (upVipLevel <= 0) { //还不是VIP
                tv.setText(prefix + Html.fromHtml(getString(R.string.imi_vip_1_need_golds)).toString());
            } else if (saveVipGold != 0) {
                tv.setText(prefix + Html.fromHtml(getString(R.string.imi_valuable_charge_hint_text_suffix, String.valueOf(saveVipGold))).toString());
            } else {
                tv.setText(prefix);
            }
            ListView listView = (ListView) view.findViewById(R.id.first_charge_tab_three_list_view);
            listView.setAdapter(adapter);
            // Row i is level i+1, so upVipLevel - 1 is the row for upVipLevel. For example nextVip
            // 5 gives upVipLevel 4 and row 3 (VIP4); anything lower is clamped to row 0.
            int selection = upVipLevel - 1 >= 0 ? upVipLevel - 1 : 0; // 把低VIP等级作为选择

            listView.setSelection(selection);

            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_first_charge) {
                ImiSdkClient.getInstance().openChooseAmount(getContext(), getArguments().getString("roomId"), REQUEST_CODE_CHARGE);
            }
        }

        /**
         * getView indexes buyStatus, pkgList and both price arrays by position, so each must hold
         * at least 11 entries, with pkgList already sorted by vipLevel.
         */
        class ValuableChargeAdapter extends BaseAdapter {

            ArrayList<Integer> buyStatus;
            ArrayList<VipCanBuyPkg> pkgList;

            String[] originPrizes;
            String[] nowPrizes;


            public void setData(ArrayList<Integer> buyStatus, ArrayList<VipCanBuyPkg> pkgList) {
                this.buyStatus = buyStatus;
                this.pkgList = pkgList;
                // The current and original price strings come from resource arrays, not from the
                // response, and are matched to rows by index.
                nowPrizes = getResources().getStringArray(R.array.imi_vip_valuable_gift_prize_now);
                originPrizes = getResources().getStringArray(R.array.imi_vip_valuable_gift_prize_origin);
            }

            @Override
            public int getCount() {
                // Fixed at eleven rows, for VIP1 through level 11 (SVIP).
                return 11;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ValuableChargeViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.ivp_pay_valuable_charge_item_layout, null);
                    holder = new ValuableChargeViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ValuableChargeViewHolder) convertView.getTag();
                }

                if (position + 1 == 11) {
                    holder.titleTv.setText("SVIP");
                } else {
                    holder.titleTv.setText("VIP" + (position + 1));
                }

                // The same one-below-nextVip value as upVipLevel in onCreateView, read again from
                // the arguments on each bind.
                int nextVip = getArguments().getInt("nextVip") - 1;
                final int level = position + 1;
                final int status = buyStatus.get(position);

                holder.prizeOriginTv.setText(originPrizes[position]);
                holder.prizeNowTv.setText(nowPrizes[position]);

                // For -1 the button says the package cannot be bought, yet stays enabled for
                // levels at or below nextVip - 1, so a click can explain the requirement; 0 allows
                // buying; any other value is shown as bought.
                switch (status) {
                    case -1:
                        holder.gainButton.setText(getString(R.string.imi_cant_buy));
                        // For example nextVip 5 gives 4, so rows VIP1–VIP4 with status -1 stay
                        // enabled while VIP5 and above are disabled.
                        if (level <= nextVip) { // 可以升级购买
                            holder.gainButton.setEnabled(true);
                            holder.titleTv.setSelected(true);
                        } else {
                            holder.gainButton.setEnabled(false);
                            holder.titleTv.setSelected(false);
                        }
                        break;
                    case 0:
                        holder.gainButton.setText(getString(R.string.imi_buy));
                        holder.gainButton.setEnabled(true);
                        holder.titleTv.setSelected(true);
                        break;
                    default:
                        holder.gainButton.setText(getString(R.string.imi_have_bought));
                        holder.gainButton.setEnabled(false);
                        holder.titleTv.setSelected(false);
                        break;
                }

                // Recycled rows still hold the previous row's images, so they are cleared before
                // this row's images are added.
                holder.giftContainer.removeAllViews();
                ArrayList<String> imgResources = pkgList.get(position).imgResources;
                // All images in a row share one square size and left margin taken from dimension
                // resources.
                int itemIvWidthHeight = getResources().getDimensionPixelSize(R.dimen.imi_charge_item_iv_width_height);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemIvWidthHeight, itemIvWidthHeight);
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.imi_charge_item_iv_marginLeft), 0, 0, 0);
                for (int i = 0; i < imgResources.size(); i++) {
                    ImageView imageView = new ImageView(getContext());
                    String url = imgResources.get(i);
                    ImageLoader.loadWithPlaceholder(getContext(), imageView, url, R.drawable.ivp_gift_place_holder);
                    holder.giftContainer.addView(imageView, params);
                }

                final int vipLevel = pkgList.get(position).vipLevel;
                // Parsed on every bind; a key that is not a number throws NumberFormatException
                // here.
                final int pkgKey = Integer.valueOf(pkgList.get(position).pkgKey);
                holder.gainButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only an enabled row with status -1 reaches the toast; a status-0 row
                        // always sends request 2202, and disabled rows never get here.
                        if (status != 0 && level <= nextVip) { //只能领取大于当前VIP的礼品包
                            Toast.makeText(getContext(), getString(R.string.imi_obtain_requirement_save_level_hint), Toast.LENGTH_LONG).show();
                        } else {
                            // Request 2202 sends the uid with the package's own vipLevel and
                            // numeric key, not the row level.
                            HashMap<String, Object> params = ApiRequestFactory.vipPackageParams(getArguments().getInt("uid"), vipLevel, pkgKey);
                            RtHttpClient.create(getContext()).setObservable(ChannelApi.requestFourth(params, 2202)).execute(new ResponseCallback() {
                                @Override
                                public void onNext(Object o) {
                                    handleResponse((JSONObject) o);
                                }

                                public void handleResponse(JSONObject object) {
                                    // Marks the row as bought on this screen only; the activity's
                                    // lists are refreshed only by the next reload.
                                    buyStatus.set(position, 1);
                                    notifyDataSetChanged();
                                    Toast.makeText(getContext(), getString(R.string.imi_supremacy_obtain_success_hint), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                return convertView;
            }

            /**
             * Holds the views of one purchase row, including the container that getView fills with
             * one ImageView per image URL.
             */
            class ValuableChargeViewHolder {
                TextView titleTv;
                TextView prizeOriginTv;
                TextView prizeNowTv;

                Button gainButton;
                LinearLayout giftContainer;

                public ValuableChargeViewHolder(View itemView) {
                    titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
                    prizeOriginTv = (TextView) itemView.findViewById(R.id.prize_origin_tv);
                    prizeNowTv = (TextView) itemView.findViewById(R.id.prize_now_tv);
                    gainButton = (Button) itemView.findViewById(R.id.gain_gift_pkg_item_btn);
                    giftContainer = (LinearLayout) itemView.findViewById(R.id.item_horizontal_list);
                }
            }
        }
    }

    /**
     * Parcelable so the sorted package list can be stored in the fragment bundle with
     * putParcelableArrayList.
     */
    static class VipCanBuyPkg implements Parcelable {
        int vipLevel;
        ArrayList<String> imgResources;
        int buyLimit;
        String version;
        String pkgKey;

        public VipCanBuyPkg() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one order
         * without the other would mix up the values.
         */
        protected VipCanBuyPkg(Parcel in) {
            vipLevel = in.readInt();
            imgResources = in.createStringArrayList();
            buyLimit = in.readInt();
            version = in.readString();
            pkgKey = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(vipLevel);
            dest.writeStringList(imgResources);
            dest.writeInt(buyLimit);
            dest.writeString(version);
            dest.writeString(pkgKey);
        }

        /**
         * Used by Bundle.getParcelableArrayList to rebuild the packages when the fragment
         * arguments are restored from a parcel.
         */
        public static final Creator<VipCanBuyPkg> CREATOR = new Creator<VipCanBuyPkg>() {
            @Override
            public VipCanBuyPkg createFromParcel(Parcel in) {
                return new VipCanBuyPkg(in);
            }

            @Override
            public VipCanBuyPkg[] newArray(int size) {
                return new VipCanBuyPkg[size];
            }
        };

    }
}
