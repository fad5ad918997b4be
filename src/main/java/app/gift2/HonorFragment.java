/*
 * Displays a bottom-sheet dialog with a streamer's honor badges and the hour, day, week and month
 * fan rankings, built from a HonorResponseInfo that must be set through setHonorInfo before the
 * view is created. onAttach reads the arguments and the host activity, and onCreateView styles the
 * dialog window. onActivityCreated then finds the views, adds a header of five badge icons,
 * flattens the four rank lists into one list and wires the listeners. Scrolling to the first row
 * of a period shows that period's summary text, tapping a row passes the user id to the activity,
 * and tapping a badge opens a detail dialog whose kind depends on isMob.
 */
package app.gift2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.MobHonorAdapter;
import app.image.ImageLoader;

import com.welvidor.natives.ivp.chatroom.entity.BadgeResponse;
import com.welvidor.natives.ivp.chatroom.entity.FansRankResponseInfo;
import com.welvidor.natives.ivp.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.ivp.chatroom.entity.HonorResponseInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.widget.HostBadgeDialog;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobile.ui.HonorBadgeDialog;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class HonorFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the flag that picks which badge dialog opens from the header icons.
     */
    public static final String IS_MOB_KEY = "isMob";

    HonorResponseInfo honorInfo;
    private HostBadgeDialog giftDialog;
    private HonorBadgeDialog honorDialog;
    private String tag = "MobHonorFragment";

    private MobHonorAdapter rankAdapter;
    private ImageView activeIcon;
    private ImageView guardIcon;
    private ImageView angelIcon;
    private ImageView loverIcon;
    private ImageView carIcon;

    private ListView rankList;
    /**
     * Flat list backing the adapter: hour entries, then day, week and month entries, each tagged
     * with its period type and position by addRankItems.
     */
    private ArrayList<FansRankResponseInfo> rankItems = new ArrayList<>();
    private TextView showDescView;
    private TextView showButton;

    private View rootView;

    private boolean isMob;
    private IvpBaseLiveRoomActivity activity;
    private DismissCallback dismissCallback;

    private boolean showFlag;

    private HonorBadgeResponseInfo activeInfo;
    private HonorBadgeResponseInfo guardInfo;
    private HonorBadgeResponseInfo angelInfo;
    private HonorBadgeResponseInfo loverInfo;
    private HonorBadgeResponseInfo carInfo;
    /**
     * Per-period data arrays passed to SystemUtils.buildHonorText when the first row of that
     * period reaches the top of the list.
     */
    private int[] hourData;
    private int[] dayData;
    private int[] weekData;
    private int[] monthData;

    private SpannableStringBuilder rankText;
    private View headView;

    public static HonorFragment newInstance(boolean isMob, boolean isShow) {
        HonorFragment honorFragment = new HonorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_MOB_KEY, isMob);
        bundle.putBoolean("isShow", isShow);
        honorFragment.setArguments(bundle);
        return honorFragment;
    }

    /**
     * Each item's rankIndex is its position within its own period list, so 0 marks the first row
     * of a period, which the scroll listener relies on. A null list throws on size().
     */
    public void addRankItems(List<FansRankResponseInfo> rankResult, int type) {
        for (int i = 0; i < rankResult.size(); i++) {
            FansRankResponseInfo item = rankResult.get(i);
            item.setRankIndex(i);
            item.setType(type);
            rankItems.add(item);
        }
    }

    public void initHeadView() {
        // Removes any earlier header before inflating a new one, so repeated binding leaves a
        // single header in the list. This needs rankList and activity, so it can only run after
        // onAttach and initViews.
        if (rankList.getHeaderViewsCount() > 0 || headView != null) {
            rankList.removeHeaderView(headView);
        }
        headView = activity.getLayoutInflater().inflate(
                R.layout.ivp_mob_honor_list_headview, null);
        activeIcon = (ImageView) headView.findViewById(R.id.iv_honor_active);
        guardIcon = (ImageView) headView.findViewById(R.id.iv_honor_guard);
        angelIcon = (ImageView) headView.findViewById(R.id.iv_honor_angel);
        loverIcon = (ImageView) headView.findViewById(R.id.iv_honor_lover);
        carIcon = (ImageView) headView.findViewById(R.id.iv_honor_car);

        activeIcon.setOnClickListener(this);
        guardIcon.setOnClickListener(this);
        angelIcon.setOnClickListener(this);
        loverIcon.setOnClickListener(this);
        carIcon.setOnClickListener(this);
        // The header takes list position 0, which both list listeners remove through
        // getHeaderViewsCount before indexing rankItems.
        rankList.addHeaderView(headView);
    }

    public void setHonorInfo(HonorResponseInfo honorInfo) {
        this.honorInfo = honorInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an IvpBaseLiveRoomActivity. The
        // activity serves as the inflater for the header, the click target for the show button,
        // and the receiver of pending messages and row selections.
        activity = (IvpBaseLiveRoomActivity) context;
        Bundle bundle = getArguments();
        showFlag = bundle.getBoolean("isShow");
        // isMob defaults to false when the argument is missing.
        isMob = bundle.getBoolean(IS_MOB_KEY, false);
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent background and bottom gravity make the dialog sit as a panel at the bottom
        // of the screen. Its size is set in onResume.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(
                R.style.imi_MobUserDialog_anim);
        rootView = inflater.inflate(R.layout.ivp_mob_honor, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The order matters. bindHonorData uses the list and adapter created by initViews, and the
        // listeners read rankItems and the period data that binding fills.
        bindHonorData();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the full screen width, and height is 260 dp converted to pixels.
        getDialog().getWindow().setLayout(ScreenUtil.getScreenWidth(activity),
                DensityUtil.dip2px(activity, 260.0F));
    }

    private void initViews() {
        rankList = (ListView) rootView.findViewById(R.id.lv_honor_rank);
        View showView = rootView.findViewById(R.id.fl_honor_show);
        showDescView = (TextView) rootView.findViewById(R.id.tv_honor_show_desc);
        showButton = (TextView) rootView.findViewById(R.id.tv_honor_show);
        rankAdapter = new MobHonorAdapter(activity);
        rankList.setAdapter(rankAdapter);
        // When the isShow argument is false, the show area with its description and button is
        // hidden.
        if (!showFlag) {
            showView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // The activity itself handles the show button, so it must implement View.OnClickListener.
        showButton.setOnClickListener(activity);
        rankList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 调用setText
                // 根据position获取item
                int index = firstVisibleItem - rankList.getHeaderViewsCount();
                // index maps the top row's adapter position to a rankItems index by removing the
                // header rows; the header itself gives a negative index and is skipped. Example:
                // with one header and three hour entries, firstVisibleItem 4 gives index 3, the
                // first day entry, whose rankIndex is 0 and type is 1, so dayData is used.
                if (index >= 0 && index < rankItems.size()) {
                    FansRankResponseInfo item = rankItems.get(index); // 当前项对应的item
                    // Only the first row of a period updates the text, so scrolling within a
                    // period keeps the last summary.
                    if (item.getRankIndex() == 0) {
                        int[] list = null;
                        if (item.getType() == 0) {
                            list = hourData;
                        } else if (item.getType() == 1) {
                            list = dayData;
                        } else if (item.getType() == 2) {
                            list = weekData;
                        } else if (item.getType() == 3) {
                            list = monthData;
                        }
                        // An unknown type or a missing data array leaves the description
                        // unchanged.
                        if (list != null) {
                            rankText = SystemUtils.buildHonorText(activity, item.getType(), list);
                            // setText
                            showDescView.setText(rankText);
                            // A null summary blanks the description but is not passed to the
                            // activity.
                            if (rankText != null) {
                                activity.setPendingMessage(rankText.toString());
                            }
                        }
                    }
                }
            }
        });

        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headViewsCount = rankList.getHeaderViewsCount();
                Logger2.info(tag, "AAA headViewsCount: " + headViewsCount);
                // Position 0 is the header. With one header, position 1 maps to rankItems[0]. The
                // user id string is parsed as an int, so a non-numeric id throws
                // NumberFormatException.
                if (position >= 1) {
                    position = position - headViewsCount;
                    if (position >= 0) {
                        FansRankResponseInfo item = rankItems.get(position);
                        activity.onItemSelected(Integer.parseInt(item.getUserId()));
                    }
                }
            }
        });
    }


    /**
     * Creates the host badge dialog lazily. Clearing the reference on dismiss makes the next badge
     * tap build a fresh one.
     */
    private void ensureGiftDialog() {
        if (giftDialog == null) {
            giftDialog = new HostBadgeDialog(activity, R.style.imi_GiftStarDialog);
            giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    giftDialog = null;
                }
            });
        }
    }

    /**
     * Only creates the dialog fragment; each caller shows it under its own tag.
     */
    private void showBadgeDialog(HonorBadgeResponseInfo info) {
        honorDialog = HonorBadgeDialog.newInstance(info);
    }

    private void bindHonorData() {
        if (honorInfo != null) {
            HonorResponseInfo honor = honorInfo;
            initHeadView();
            // header
            if (honor.getHonorBadgeInfoList() == null || honor.getHonorBadgeInfoList().size() == 0) {
                activeIcon.setVisibility(View.GONE);
            } else {
                // The first entry of the honor badge list becomes the active badge with type 0.
                // Types 1 to 4 go to guard, angel, lover and car below.
                activeInfo = honor.getHonorBadgeInfoList().get(0);
                activeInfo.setType(0);
                // The gray badge image is loaded at 60 units multiplied by the screen scale and
                // cropped to a circle.
                ImageLoader.Builder builder = new ImageLoader.Builder(getActivity())
                        .setUrl(activeInfo.getBadgeImgGray()).
                                setOverrideSize((int) (60 * CommonDataManager.screenScale), (int) (60 * CommonDataManager.screenScale))
                        .setCircleCrop(true);
                ImageLoader loader = builder.build();
                loader.display(activeIcon);
                activeIcon.setVisibility(View.VISIBLE);
            }

            if (honor.getBadgeResponse() != null) {
                BadgeResponse badgeResponse = honor.getBadgeResponse();
                if (badgeResponse.getGuardInfo() != null) {
                    guardInfo = badgeResponse.getGuardInfo();
                    guardInfo.setType(1);
                    guardInfo.setBadgeName(getString(R.string.imi_host_achievebadge_guard));
                }
                if (badgeResponse.getAngelInfo() != null) {
                    angelInfo = badgeResponse.getAngelInfo();
                    angelInfo.setType(2);
                    angelInfo.setBadgeName(getString(R.string.imi_host_achievebadge_angel));
                }
                if (badgeResponse.getLoverInfo() != null) {
                    loverInfo = badgeResponse.getLoverInfo();
                    loverInfo.setType(3);
                    loverInfo.setBadgeName(getString(R.string.imi_host_achievebadge_lover));
                }
                if (badgeResponse.getCarInfo() != null) {
                    carInfo = badgeResponse.getCarInfo();
                    carInfo.setType(4);
                    carInfo.setBadgeName(getString(R.string.imi_host_achievebadge_car));
                }

                // Each local drawable is grayed according to that badge's process value. Entries
                // that are absent are skipped.
                if (guardInfo != null) {
                    guardIcon.setImageBitmap(SystemUtils.toGrayscaleBitmap(activity, R.drawable.ivp_chatroom_honor_guard, guardInfo.getProcess()));
                }
                if (angelInfo != null) {
                    angelIcon.setImageBitmap(SystemUtils.toGrayscaleBitmap(activity, R.drawable.ivp_chatroom_honor_angel, angelInfo.getProcess()));
                }
                if (loverInfo != null) {
                    loverIcon.setImageBitmap(SystemUtils.toGrayscaleBitmap(activity, R.drawable.ivp_chatroom_honor_lover, loverInfo.getProcess()));
                }
                if (carInfo != null) {
                    carIcon.setImageBitmap(SystemUtils.toGrayscaleBitmap(activity, R.drawable.ivp_chatroom_honor_car, carInfo.getProcess()));
                }
            }
            // rank
            if (!rankItems.isEmpty()) {
                // Clearing first keeps a repeated bind from appending the same rows twice.
                rankItems.clear();
            }
            addRankItems(honor.getHourRankList(), 0);
            addRankItems(honor.getDayRankList(), 1);
            addRankItems(honor.getWeekRankList(), 2);
            addRankItems(honor.getMonthRankList(), 3);
            hourData = honor.getHourDataList();
            dayData = honor.getDayDataList();
            weekData = honor.getWeekDataList();
            monthData = honor.getMonthDataList();
            rankAdapter.setHonors(rankItems);
            // A list with fewer than three rows gets a dark background colour.
            if (rankItems.size() < 3) {
                rankList.setBackgroundColor(ContextCompat.getColor(activity, R.color.imi_eighty_black));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_honor_active) {
            // In isMob mode this fragment removes itself and a HonorBadgeDialog fragment is shown.
            // Otherwise the shared HostBadgeDialog is reused: it is filled and shown only when it
            // is not already visible, then sized. The other four icons follow the same pattern
            // with their own badge info.
            if (isMob) {
                dismissSelf();
                showBadgeDialog(activeInfo);
                honorDialog.show(getFragmentManager(), "mobHonorDialog");
            } else {
                ensureGiftDialog();
                if (!giftDialog.isShowing()) {
                    // show(info) hands over the badge data, and show() then displays the dialog;
                    // setDialogSize runs after both.
                    giftDialog.show(activeInfo);
                    giftDialog.show();
                    setDialogSize(giftDialog);
                }
            }
        } else if (i == R.id.iv_honor_guard) {
            if (isMob) {
                dismissSelf();
                showBadgeDialog(guardInfo);
                honorDialog.show(getFragmentManager(), "mGuardInfo");
            } else {
                ensureGiftDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.show(guardInfo);
                    giftDialog.show();
                    setDialogSize(giftDialog);
                }
            }
        } else if (i == R.id.iv_honor_angel) {
            if (isMob) {
                dismissSelf();
                showBadgeDialog(angelInfo);
                honorDialog.show(getFragmentManager(), "mAngelInfo");
            } else {
                ensureGiftDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.show(angelInfo);
                    giftDialog.show();
                    setDialogSize(giftDialog);
                }

            }
        } else if (i == R.id.iv_honor_lover) {
            if (isMob) {
                dismissSelf();
                showBadgeDialog(loverInfo);
                honorDialog.show(getFragmentManager(), "mLoverInfo");
            } else {
                ensureGiftDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.show(loverInfo);
                    giftDialog.show();
                    setDialogSize(giftDialog);
                }

            }
        } else if (i == R.id.iv_honor_car) {
            if (isMob) {
                dismissSelf();
                showBadgeDialog(carInfo);
                honorDialog.show(getFragmentManager(), "mCarInfo");
            } else {
                ensureGiftDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.show(carInfo);
                    giftDialog.show();
                    setDialogSize(giftDialog);
                }
            }
        }
    }

    /**
     * The size is 340 by 420 units multiplied by the screen scale; a scale of 2 gives 680 by 840
     * pixels.
     */
    public void setDialogSize(Dialog d) {
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.width = (int) (340 * CommonDataManager.screenScale);
        params.height = (int) (420 * CommonDataManager.screenScale);
        d.getWindow().setAttributes(params);
    }

    private void dismissSelf() {
        if (activity != null) {
            // The removal goes through the activity's support fragment manager and is committed,
            // not executed at once.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional; without one, dismissal only does the default DialogFragment
        // work.
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Notified from onDismiss each time the dialog is dismissed.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
