/*
 * Shows a fixed list of fragments in a ViewPager by adding each one to the FragmentManager the
 * first time it is displayed, then placing its view straight into the pager container. The adapter
 * registers itself as the pager's adapter and page-change listener. It tracks the current page so
 * it can pause the old fragment and resume the new one, and it forwards pager events to an
 * optional PageChangeListener.
 */
package com.drabedex.edu.module.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FragmentPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private String[] titles;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private int currentPosition = 0;
    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;

    public FragmentPageAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments, String[] titles) {
        this.fragments = fragments;
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.titles = titles;
        // Creating the adapter is enough to wire up the pager. titles needs at least as many
        // entries as fragments, or getPageTitle throws for the extra pages.
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the fragment stays added, so a later instantiateItem just
        // reattaches the same view.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commit();
            // Executing the commit right away means the fragment has been through view creation
            // before getView() is read below.
            fragmentManager.executePendingTransactions();
        }

        // A view that already has a parent is not added again, because adding a child that has a
        // parent throws.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment.getView();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentPosition still points at the previous page here, so it is updated only after that
        // page has been paused.
        fragments.get(currentPosition).onPause(); // 调用切换前Fragment的onPause()
        if (fragments.get(position).isAdded()) {
            fragments.get(position).onResume(); // 调用切换后Fragment的onResume()
        }

        currentPosition = position;

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected2(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged2(state);
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * This is a non-static inner class with empty methods, so it is created through an adapter
     * instance, and callers override only the callbacks they need.
     */
    public class PageChangeListener {

        public void onPageSelected2(int position) {}

        public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels){}

        public void onPageScrollStateChanged2(int state){}

    }

}
