/*
 * Holds one row view and caches its child views by id in a sparse array, so each id is looked up
 * with findViewById only once. The setters return the holder, so calls can be chained on one line.
 */
package com.drabedex.module.common.widget.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.glide.GlideImageLoader;

/***
 * RecyclerViewHolder: finds a row's views once and sets them by id
 ***/
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /**
     * Hidden views use GONE, so they also give up their space in the layout.
     */
    public RecyclerViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The url, placeholder resource and target view are passed on to GlideImageLoader as they are.
     */
    public RecyclerViewHolder setImageUrl(int viewId, String url, int placeholderResId) {
        GlideImageLoader.loadImageWithPlaceholder(url, placeholderResId, (ImageView) getView(viewId));
        return this;
    }
}
