/*
 * A ranking screen that keeps six ranking child fragments in one container and switches between
 * them from a three-column title grid. initTitle gets the child fragment manager and, after a
 * saved state, finds existing children by their tags. It then sets up a TitleAdapter whose
 * selections call onIndexSelected, and initPage selects index 0. Each selection hides every known
 * child, creates and adds the chosen one on first use, or calls setSortEnabled on it if it exists,
 * then shows it and commits. refresh passes on to every child fragment.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import app.callback2.OnIndexSelectListener;
import app.rank.adapter.TitleAdapter;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import rank.fragment.RankCollectionFragment;
import rank.fragment.RankGiftFragment;
import rank.fragment.RankGirlFragment;
import rank.fragment.RankStarTypeFragment;
import rank.fragment.WeekRankFragment;

import java.util.List;

/**
 * 排行页
 */
public class RankTabFragment extends MainBaseFragment implements OnIndexSelectListener {
    private RecyclerView recyclerView;
    private View recyclerContainer;
    protected RelativeLayout containerLayout;

    /**
     * Tab indexes match the order of headerTitles and the cases in onIndexSelected.
     */
    private final int TAB_LOTTERY = 0;
    private final int TAB_STAR = 1;
    private final int TAB_GIFT = 2;
    private final int TAB_WEEK = 3;
    private final int TAB_GIRL = 4;
    private final int TAB_COLLECTION = 5;
    private final String logTag = "IvpLiveFragment";

    private String[] headerTitles;
    /**
     * Replaced with a new transaction on every selection, since a transaction that has been
     * committed cannot be committed again.
     */
    private FragmentTransaction transaction;

    private RankStarTypeFragment starFragment;
    /**
     * Same class as starFragment; the two differ only in the fragmentType argument, 2 here and 0
     * for the star tab.
     */
    private RankStarTypeFragment lotteryFragment;
    private RankCollectionFragment collectionFragment;
    private RankGiftFragment giftFragment;
    private WeekRankFragment weekFragment;
    private RankGirlFragment girlFragment;
    private FragmentManager childFragmentManager;

    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_rank, container, false);
    }

    @Override
    protected void setupWidgets() {
        super.setupWidgets();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The child manager must be set before initFragments, which looks fragments up through it.
        childFragmentManager = getChildFragmentManager();
        transaction = childFragmentManager.beginTransaction();
        initFragments();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerContainer = rootView.findViewById(R.id.recycler_rl);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // The array needs at least six entries, because onIndexSelected reads indexes 0–5.
        headerTitles = getResources().getStringArray(R.array.imi_fragment_rank_header);
        recyclerView.setAdapter(new TitleAdapter(context, headerTitles, this));
    }

    /**
     * 找出碎片，确定页面状态
     */
    private void initFragments() {
        // Fragments are recovered by tag only when the host activity has a saved state. Otherwise
        // all six stay null and are created when their tab is first chosen. The cast requires the
        // host to be IvpMainActivity.
        if (((IvpMainActivity) context).getSavedState() != null) {

            lotteryFragment = (RankStarTypeFragment) childFragmentManager.findFragmentByTag("lotteryFragment");
            if (lotteryFragment != null) {
            }

            starFragment = (RankStarTypeFragment) childFragmentManager.findFragmentByTag("starFragment");
            if (starFragment != null) {
            }


            giftFragment = (RankGiftFragment) childFragmentManager.findFragmentByTag("giftFragment");
            if (giftFragment != null) {
            }

            weekFragment = (WeekRankFragment) childFragmentManager.findFragmentByTag("weekFragment");
            if (weekFragment != null) {
            }

            girlFragment = (RankGirlFragment) childFragmentManager.findFragmentByTag("girlFragment");
            if (girlFragment != null) {
            }

            collectionFragment = (RankCollectionFragment) childFragmentManager.findFragmentByTag("collectionFragment");
            if (collectionFragment != null) {
            }

        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void initPage() {
        super.initPage();
        // The first tab shows without setting hasSwitchedTab.
        onIndexSelected(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onIndexSelected(int index) {
        // Hiding every existing child before showing one leaves only the chosen tab visible after
        // the commit.
        transaction = childFragmentManager.beginTransaction();
        hideFragments(transaction);

        if (index != 0) {
            // Once set, this flag is never cleared in this class, even when tab 0 is selected
            // again.
            hasSwitchedTab = true;
        }

        switch (index) {
            case TAB_LOTTERY:
                titleBar.setCenterTv(headerTitles[0]);
                // On the first visit the fragment is created and added under the tag that
                // initFragments uses after a restore. Later visits call setSortEnabled(true) on
                // it.
                if (lotteryFragment == null) {
                    lotteryFragment = new RankStarTypeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragmentType", 2);
                    lotteryFragment.setArguments(bundle);
                    transaction.add(R.id.container, lotteryFragment, "lotteryFragment");
                } else {
                    lotteryFragment.setSortEnabled(true);
                }
                transaction.show(lotteryFragment);
                break;
            case TAB_STAR:
                titleBar.setCenterTv(headerTitles[1]);
                if (starFragment == null) {
                    starFragment = new RankStarTypeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragmentType", 0);
                    starFragment.setArguments(bundle);
                    transaction.add(R.id.container, starFragment, "starFragment");
                } else {
                    starFragment.setSortEnabled(true);
                }
                transaction.show(starFragment);
                break;

            case TAB_GIFT:
                titleBar.setCenterTv(headerTitles[2]);
                if (giftFragment == null) {
                    giftFragment = new RankGiftFragment();
                    transaction.add(R.id.container, giftFragment, "giftFragment");
                } else {
                    giftFragment.setSortEnabled(true);
                }
                transaction.show(giftFragment);
                break;

            case TAB_WEEK:
                titleBar.setCenterTv(headerTitles[3]);
                if (weekFragment == null) {
                    weekFragment = new WeekRankFragment();
                    transaction.add(R.id.container, weekFragment, "weekFragment");
                } else {
                    weekFragment.setSortEnabled(true);
                }
                transaction.show(weekFragment);
                break;

            case TAB_GIRL:
                titleBar.setCenterTv(headerTitles[4]);
                if (girlFragment == null) {
                    girlFragment = new RankGirlFragment();
                    transaction.add(R.id.container, girlFragment, "girlFragment");
                } else {
                    girlFragment.setSortEnabled(true);
                }
                transaction.show(girlFragment);
                break;

            case TAB_COLLECTION:
                titleBar.setCenterTv(headerTitles[5]);
                if (collectionFragment == null) {
                    collectionFragment = new RankCollectionFragment();
                    transaction.add(R.id.container, collectionFragment, "collectionFragment");
                } else {
                    // The collection tab is the only one that passes false when it is shown again.
                    collectionFragment.setSortEnabled(false);
                }
                transaction.show(collectionFragment);
                break;


            // An unknown index still commits the transaction, which leaves every tab hidden and
            // none shown.
            default:
                break;
        }
        // commit schedules the transaction; the hide and show changes are applied later, not
        // during this call.
        transaction.commit();
    }


    /**
     * 隐藏所有的Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {

        // The null checks skip tabs that have not been created or restored yet.
        if (lotteryFragment != null) {
            transaction.hide(lotteryFragment);
        }

        if (starFragment != null) {
            transaction.hide(starFragment);
        }

        if (collectionFragment != null) {
            transaction.hide(collectionFragment);
        }

        if (giftFragment != null) {
            transaction.hide(giftFragment);
        }

        if (girlFragment != null) {
            transaction.hide(girlFragment);
        }

        if (weekFragment != null) {
            transaction.hide(weekFragment);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * Read through isTabSwitched; true once any index other than 0 has been selected.
     */
    private boolean hasSwitchedTab = false;

    public View getRecyclerContainer() {
        return recyclerContainer;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Hidden tabs are refreshed too. Every non-null child must extend MainBaseFragment,
        // because each one is cast to it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    ((MainBaseFragment) fragment).refresh();
                }
            }
        }

    }

    public boolean isTabSwitched() {
        return hasSwitchedTab;
    }

}
