package com.drabedex.module.common.widget.image.transform;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/***
 * ContextTransformation: crops the image to fill its view
 ***/
public class ContextTransformation extends CenterCrop {
    public ContextTransformation(Context context) {
        super();
    }
}
