/*
 * Caches a dialog's views by id over the inflated root, so each found view is looked up with
 * findViewById only once.
 */
package com.drabedex.module.common.dialog;

import android.util.SparseArray;
import android.view.View;

/***
 * DialogViewHolder: finds a dialog's views by id
 ***/
public class DialogViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public DialogViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id that is not in the layout caches null and is searched again on every call. Calling
        // setOnClickListener on such an id throws a NullPointerException.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
