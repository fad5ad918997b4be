package com.welvidor.natives.ivp.mainpage.mine;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the achievement task list. A claimed task's row is replaced in place
 * (replaceItem, notifyItemChanged), and the old and new row cross-fade over the change duration
 * that AchieveTaskFragment sets.
 */
public class AchieveItemAnimator extends DefaultItemAnimator {
}
