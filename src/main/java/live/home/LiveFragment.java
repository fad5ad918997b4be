package live.home;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.qcloud.timchat.ui.ConversationActivity;
import com.welvidor.natives.ivp.IvpSearchActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.FocusBean;
import com.welvidor.natives.ivp.common.bean.mainpage.FollowResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.WatchedResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.FocusListUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.live.adapter.FocusAdapter;
import com.welvidor.natives.ivp.mainpage.live.adapter.LivePageAdatper;
import com.welvidor.natives.ivp.mainpage.live.adapter.TabsAdapter;
import com.welvidor.natives.ivp.mainpage.widget.TaskView;

import callback.ResponseCallback;
import listener.ViewClickListener;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * The Live tab of IvpMainActivity: the main title (search, private messages), a tab strip over a
 * pager of live lists (LivePageAdatper: feed, all hosts, host tabs, selection), a tab picker, the
 * followed and watched hosts under the title's follow icon, and the task assistant (TaskView),
 * whose animation runs only while this tab is shown.
 */
public class LiveFragment extends MainBaseFragment implements ViewClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TaskView taskView;
    private PopupWindow tabsWindow;

    /** Followed hosts, a page of them (FollowResponse), and the hosts watched on this device. */
    private static final int ACID_FOLLOWED = ApiRequestFactory.CMD_2341;
    private static final int ACID_WATCHED = ApiRequestFactory.CMD_2342;
    private PopupWindow focusWindow;
    private FocusAdapter focusAdapter;
    private final List<FocusBean> focusList = new ArrayList<>();

    /**
     * Last value from IvpMainActivity. The first call comes before the views exist, so it is
     * applied again once they do.
     */
    private boolean taskAnimating;

    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_live, container, false);
    }

    @Override
    protected void setupWidgets() {
        super.setupWidgets();
        viewPager = (ViewPager) rootView.findViewById(R.id.live_view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.live_tab_layout);
        taskView = (TaskView) rootView.findViewById(R.id.task_view);

        // Child fragment manager: the pages belong to this fragment, not to the activity.
        viewPager.setAdapter(new LivePageAdatper(getChildFragmentManager(), context));
        tabLayout.setupWithViewPager(viewPager);

        // FocusAdapter closes the window after a tap and needs IvpMainActivity as its context.
        ListView focusView = new ListView(context);
        focusView.setBackgroundColor(getResources().getColor(R.color.imi_white));
        focusWindow = new PopupWindow(focusView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        focusWindow.setBackgroundDrawable(new ColorDrawable(0));
        focusWindow.setOutsideTouchable(true);
        focusAdapter = new FocusAdapter(context, focusList, focusWindow);
        focusView.setAdapter(focusAdapter);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        titleBar.getSearchLayout().setOnClickListener(this);
        titleBar.btnMessage.setOnClickListener(this);
        titleBar.getRlFocus().setOnClickListener(this);
        rootView.findViewById(R.id.iv_live_tabs).setOnClickListener(this);
    }

    @Override
    protected void initPage() {
        super.initPage();
        applyTaskAnimating();
        loadFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == titleBar.getSearchLayout()) {
            IvpSearchActivity.start(context);
        } else if (v == titleBar.btnMessage) {
            if (CommonDataManager.getUserId() > 0) {
                ConversationActivity.start(context);
            } else {
                ((BaseActivity2) context).doLogin();
            }
        } else if (v.getId() == R.id.iv_live_tabs) {
            showTabsWindow(v);
        } else if (v == titleBar.getRlFocus()) {
            if (CommonDataManager.getUserId() > 0) {
                loadFocus();
                focusWindow.showAsDropDown(v);
            } else {
                ((BaseActivity2) context).doLogin();
            }
        }
    }

    /**
     * The followed hosts, then the hosts watched on this device (FocusListUtils keeps their ids,
     * latest first). The title's point counts the followed hosts that are live.
     */
    private void loadFocus() {
        final int userId = CommonDataManager.getUserId();
        if (userId <= 0) {
            return;
        }
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint20(ApiRequestFactory.userPageNumParams(userId, 1), ACID_FOLLOWED))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        final FollowResponse followed = (FollowResponse) o;
                        RtHttpClient.create(context)
                                .setObservable(ApiService.requestEndpoint21(ApiRequestFactory.userHistoryParams(userId,
                                        FocusListUtils.getFocusListString(context)), ACID_WATCHED))
                                .execute(new ResponseCallback() {
                                    @Override
                                    public void onNext(Object o) {
                                        showFocus(followed, (WatchedResponse) o);
                                    }
                                });
                    }
                });
    }

    private void showFocus(FollowResponse followed, WatchedResponse watched) {
        focusList.clear();
        if (followed.getEmceeList() != null) {
            focusList.addAll(followed.getEmceeList());
        }
        int followSize = focusList.size();
        int watchedLive = 0;
        if (watched.getEmceeList() != null) {
            for (FocusBean host : watched.getEmceeList()) {
                if (host.getIsLive() == 1) {
                    watchedLive++;
                }
            }
            focusList.addAll(watched.getEmceeList());
        }
        focusAdapter.getFollowData(followed.getIsLiveAmount(), followed.getAllAmount(), followSize);
        focusAdapter.getWatchedData(watchedLive, focusList.size() - followSize);
        focusAdapter.notifyDataSetChanged();
        if (followed.getIsLiveAmount() > 0) {
            titleBar.getPoint().setText(String.valueOf(followed.getIsLiveAmount()));
            titleBar.getPoint().setVisibility(View.VISIBLE);
        } else {
            titleBar.getPoint().setVisibility(View.GONE);
        }
    }

    /**
     * Tab picker: every live tab with its icon; a tap switches the pager to it.
     */
    private void showTabsWindow(View anchor) {
        if (tabsWindow == null) {
            RecyclerView tabsView = new RecyclerView(context);
            TabsAdapter tabsAdapter = new TabsAdapter(context);
            tabsAdapter.setOnItemClickListener(this);
            tabsView.setLayoutManager(new GridLayoutManager(context, tabsAdapter.getItemCount()));
            tabsView.setAdapter(tabsAdapter);
            tabsView.setBackgroundColor(getResources().getColor(R.color.imi_white));
            tabsWindow = new PopupWindow(tabsView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tabsWindow.setBackgroundDrawable(new ColorDrawable(0));
            tabsWindow.setOutsideTouchable(true);
        }
        tabsWindow.showAsDropDown(anchor);
    }

    @Override
    public void onViewClicked(View v, int position) {
        viewPager.setCurrentItem(position);
        tabsWindow.dismiss();
    }

    /**
     * Called by IvpMainActivity on every tab switch: true when the Live tab is shown. The
     * assistant animation runs only then, and a sign-in owed today is asked for.
     */
    public void setTaskAnimating(boolean animating) {
        taskAnimating = animating;
        applyTaskAnimating();
    }

    private void applyTaskAnimating() {
        if (taskView == null) {
            return;
        }
        AnimationDrawable anim = taskView.getAnim();
        if (taskAnimating) {
            if (anim != null) {
                anim.start();
            }
            taskView.trySignIn();
        } else if (anim != null) {
            anim.stop();
        }
    }

    /**
     * The user or the zone changed: the tasks, the private-message icon, the followed hosts and
     * every live page reload.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (rootView == null) {
            return;
        }
        titleBar.refreshPriMsgVisibility();
        taskView.refresh();
        loadFocus();
        List<Fragment> pages = getChildFragmentManager().getFragments();
        if (pages != null) {
            for (Fragment page : pages) {
                if (page instanceof MainBaseFragment) {
                    ((MainBaseFragment) page).refresh();
                }
            }
        }
        applyTaskAnimating();
    }
}
