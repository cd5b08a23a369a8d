/*
 * Shows a ranking list of Tops items for one of three kinds, loaded through a Nucleus
 * TopPresenter. The kind is read from the arguments in onCreate and chooses the layout. When the
 * layout root is a RecyclerView, it is bound to a TopsAdapter over the shared list. Each resume
 * shows a progress HUD and asks the presenter to load. onLoadTopSuccess then replaces the list
 * contents, redraws, and hides the HUD.
 */
package com.meltetec.rush2.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.meltetec.rush2.R;
import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.presenter.TopPresenter;
import com.meltetec.rush2.ui.adapter.TopsAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusSupportFragment;

/**
 * A fragment representing a list of Items.
 */
@RequiresPresenter(TopPresenter.class)
public class TopUsersFragment extends NucleusSupportFragment<TopPresenter> {

    public static final int USER_KIND = 1;
    public static final int MODEL_KIND = 2;
    public static final int NETWORK_KIND = 3;

    private static final String ARG_TOP_KIND = "top-kind";
    /**
     * Stays USER_KIND when no arguments are set.
     */
    private int mTopKind = USER_KIND;

    /**
     * Shared by reference with TopsAdapter, so onLoadTopSuccess changes this list in place instead
     * of replacing it.
     */
    public List<Tops> list = new ArrayList<>();

    public TopsAdapter adapter;


    SVProgressHUD mSVProgressHUD;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TopUsersFragment() {
    }

    public static TopUsersFragment newInstance(int topKind) {
        TopUsersFragment fragment = new TopUsersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TOP_KIND, topKind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTopKind = getArguments().getInt(ARG_TOP_KIND);
        }

        // Created here rather than in the constructor because it needs the context, which is
        // available only once the fragment is attached.
        mSVProgressHUD = new SVProgressHUD(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // Pick the layout for the kind of ranking
        if(mTopKind == USER_KIND) {
            view = inflater.inflate(R.layout.fragment_top_users_list, container, false);
        } else {
            // MODEL_KIND and NETWORK_KIND both use the models layout.
            view = inflater.inflate(R.layout.fragment_top_models_list, container, false);
        }

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();

            // The adapter is created only when the layout root is a RecyclerView.
            adapter = new TopsAdapter(list, context);
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The HUD appears on every resume and stays up until onLoadTopSuccess dismisses it.
        mSVProgressHUD.show();
        getPresenter().loadTops(mTopKind);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onLoadTopSuccess(List<Tops> list) {
        // Copies into the existing list, so the adapter's reference stays valid; for example, ten
        // loaded rows replace whatever was shown before, and then the adapter redraws.
        this.list.clear();
        this.list.addAll(list);

        adapter.notifyDataSetChanged();

        mSVProgressHUD.dismiss();
    }

}
