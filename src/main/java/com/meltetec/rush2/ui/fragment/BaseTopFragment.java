/*
 * Base for the ranking pages. onCreate reads the ranking kind from the arguments, and onCreateView
 * sets up a list with dividers over a shared list. The presenter's results arrive through
 * onLoadTopSuccess and errors through onFailed, so results can only be shown once the view, and
 * with it the adapter, exists.
 */
package com.meltetec.rush2.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.R;
import com.meltetec.rush2.ui.adapter.DividerItemDecoration;
import com.meltetec.rush2.ui.adapter.TopsAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.presenter.Presenter;
import nucleus5.view.NucleusSupportFragment;

/**
 * A ranking page: the kind of ranking comes from the "top-kind" argument, and the list that the
 * presenter loads fills the page.
 */
public abstract class BaseTopFragment<P extends Presenter> extends NucleusSupportFragment<P> {

    /**
     * Used when the fragment has no arguments.
     */
    protected int mTopKind = TopUsersFragment.USER_KIND;

    /**
     * The adapter holds this same list, so it is only cleared and refilled, never replaced.
     */
    List<Tops> list = new ArrayList<>();
    TopsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A Bundle returns 0 for a missing key, so arguments without "top-kind" give kind 0.
            mTopKind = getArguments().getInt("top-kind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_top_models_list, container, false);
        adapter = new TopsAdapter(list, getContext());
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        // Size 0 draws the theme divider at its own height.
        view.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        view.setAdapter(adapter);
        return view;
    }

    /**
     * Copies the results into the shared list and refreshes it. adapter is set only in
     * onCreateView, so this must not run before that.
     */
    public void onLoadTopSuccess(List<Tops> tops) {
        list.clear();
        list.addAll(tops);
        adapter.notifyDataSetChanged();
    }

    public void onFailed(int status, String msg) {
        // Only the status is shown; for example, status 3 gives "网络操作失败[3]，请重试！".
        Toast.makeText(getContext(), String.format("网络操作失败[%s]，请重试！", status), Toast.LENGTH_SHORT).show();
    }
}
