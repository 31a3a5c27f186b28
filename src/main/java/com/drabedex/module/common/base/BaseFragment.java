package com.drabedex.module.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/***
 * BaseFragment: inflates getLayoutId into rootView, then initViews
 ***/
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState);
        return rootView;
    }

    /**
     * Shows the first count views and hides the rest, keeping their place, so a question with
     * fewer entries shows none of the previous question's spare ones.
     */
    protected static void showFirst(List<? extends View> views, int count) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
