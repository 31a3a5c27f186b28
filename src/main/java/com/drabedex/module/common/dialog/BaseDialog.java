/*
 * The base for dialogs built from a layout. onCreateView inflates getLayoutId and passes a
 * DialogViewHolder to onBindView, and onStart applies the cancel flag, a transparent background,
 * the dim amount and an optional animation. Setters only change fields that onStart reads, so
 * calling them before show makes them apply on the first start.
 */
package com.drabedex.module.common.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/***
 * BaseDialog: a dialog made from a layout, bound in onBindView
 ***/
public abstract class BaseDialog extends DialogFragment {
    /**
     * 0.5 dims the screen behind the dialog to half by default; outCancel starts as true.
     */
    private float dimAmount = 0.5f;
    private boolean outCancel = true;
    private int animStyle;

    public abstract int getLayoutId();

    public abstract void onBindView(DialogViewHolder holder, BaseDialog dialog);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onBindView(new DialogViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied at start rather than in the setter, so a setOutCancel call made before show
        // takes effect here.
        setCancelable(outCancel);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Clears the default window background so the layout's own shape and corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            // 0 means no animation style was set, so the window keeps its default animation.
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
            window.setAttributes(params);
        }
    }

    public BaseDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * Whether a tap outside or the back key closes the dialog.
     */
    public BaseDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseDialog show(FragmentManager manager) {
        // The current time in milliseconds serves as the tag, so each show gets its own tag unless
        // two shows happen in the same millisecond.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    /**
     * Closes the dialog even when the state is already saved, e.g. after the screen went away.
     */
    @Override
    public void dismiss() {
        // Without a fragment manager the dialog is not attached, and dismiss does nothing.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
