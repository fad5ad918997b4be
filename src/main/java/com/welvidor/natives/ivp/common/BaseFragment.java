/*
 * Gives fragments a base whose onCreateView runs a fixed chain of empty hooks and returns whatever
 * rootView then holds. The order is views, data, listeners, arguments, adapter, then initAll,
 * which calls onInitComplete. Subclasses override only the hooks they need and share the protected
 * inflater, container, context and handler fields.
 */
package com.welvidor.natives.ivp.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment implements View.OnClickListener {
        private String tag = "BaseFragment";
    protected Context context;
    protected Handler handler;
    protected View rootView;
    protected LayoutInflater inflater;
    protected ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are stored before any hook runs, so an initViews override can
        // inflate rootView from them.
        this.inflater = inflater;
        this.container = container;
        initViews();
        initData();
        initListeners();
        initArguments();

        initAdapter();
        initAll();
        // This is null unless one of the hooks above assigned rootView.
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void initArguments() {
    }

    protected void initAdapter() {
    }

    /**
     * An override of initAll must call super, or onInitComplete is never reached.
     */
    protected void initAll() {
        onInitComplete();
    }

    protected void onInitComplete() {
    }

    protected void onHidden() {
    }

    @Override
    public void onClick(View v) {

    }

    public void refresh() {
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored here because the fragment lifecycle runs onAttach before
        // onCreateView, so every init hook can read it.
        this.context = context;
        super.onAttach(context);
    }

    /**
     * isNotEmpty
     *
     * @param string string
     * @return true if the string is not empty
     */
    public boolean isNotEmpty(String string) {
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so either gives
        // false, while a string of spaces gives true.
        return !TextUtils.isEmpty(string);
    }
}
