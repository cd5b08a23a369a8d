/*
 * Ranking page built on BaseTopFragment with a TopModelsPresenter. newInstance stores the kind
 * under "top-kind", and every resume asks the presenter to load that ranking again.
 */
package com.meltetec.rush2.ui.fragment;

import android.os.Bundle;

import com.meltetec.rush2.presenter.TopModelsPresenter;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(TopModelsPresenter.class)
public class TopModelsFragment extends BaseTopFragment<TopModelsPresenter> {

    public static TopModelsFragment newInstance(int topKind) {
        TopModelsFragment fragment = new TopModelsFragment();
        Bundle args = new Bundle();
        args.putInt("top-kind", topKind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().loadTops(mTopKind);
    }
}
