/*
 * A dialog configured by chained calls: the layout id and a DialogViewListener are set before
 * show, and onBindView passes the holder to that listener.
 */
package com.drabedex.module.common.dialog;

/***
 * CommonDialogFragment: a dialog from any layout, bound by a DialogViewListener
 ***/
public class CommonDialogFragment extends BaseDialog {
    /**
     * Stays 0 until setLayoutId is called, so it must be set before the view is inflated.
     */
    private int layoutId;
    private DialogViewListener viewListener;

    public static CommonDialogFragment newInstance() {
        return new CommonDialogFragment();
    }

    public CommonDialogFragment setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialogFragment setViewListener(DialogViewListener viewListener) {
        this.viewListener = viewListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onBindView(DialogViewHolder holder, BaseDialog dialog) {
        // With no listener, the layout shows without any binding.
        if (viewListener != null) {
            viewListener.convertView(holder, dialog);
        }
    }
}
