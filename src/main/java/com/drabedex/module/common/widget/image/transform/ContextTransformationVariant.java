package com.drabedex.module.common.widget.image.transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.FitCenter;

/***
 * ContextTransformationVariant: fits the whole image inside its view
 ***/
public class ContextTransformationVariant extends FitCenter {
    public ContextTransformationVariant(Context context) {
        super();
    }
}
