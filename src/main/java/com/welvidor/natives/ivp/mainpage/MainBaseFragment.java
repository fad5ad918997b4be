/*
 * Base fragment that fixes a view-building order: onCreateView stores the inflater and container,
 * then runs the data, argument, widget, title, listener and page hooks in turn and returns
 * rootView. A subclass must assign rootView by setupWidgets at the latest, because initTitle calls
 * findViewById on it and the framework receives whatever rootView holds. initPage only calls
 * loadContent, and refresh is an empty hook that the main activity calls when zone or user
 * changes.
 */
package com.welvidor.natives.ivp.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.widget.Title;

public class MainBaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected ViewGroup container;
    protected Title titleBar;
    protected Context context;
    protected Handler handler;
    private String TAG = "BaseFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        setupData();
        setupArgs();
        setupWidgets();
        initTitle();
        setupListeners();
        initPage();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化数据 *
     */
    protected void setupData() {
    }

    /**
     * 获取数据值 *
     */
    protected void setupArgs() {

    }

    /**
     * 初始化Widgets *
     */
    protected void setupWidgets() {

    }


    /** 初始化TitleBar **/
    protected void initTitle() {
        // Looks up the title view inside rootView; a layout without that id leaves titleBar null.
        titleBar = (Title) rootView.findViewById(R.id.title);
    }

    /**
     * 安装监听器
     */
    protected void setupListeners() {
    }

    /**
     * 初始化页面内容
     */
    protected void initPage() {
        loadContent();
    }

    /**
     * 为页面加载内容
     */
    protected void loadContent() {

    }

    /**
     * 释放资源
     */
    protected void release() {

    }

    /**
     * Does nothing here; subclasses override it to reload when IvpMainActivity reports a zone or
     * user change.
     */
    public void refresh() {

    }

    public Title getTitleBar() {
        return titleBar;
    }

    public boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach, so subclasses have it from attachment on, before
        // onCreateView runs.
        this.context = context;
        super.onAttach(context);
    }
}
