package com.drabedex.module.common.dialog;

/***
 * DialogViewListener: binds the views of a CommonDialogFragment
 ***/
public interface DialogViewListener {
    void convertView(DialogViewHolder holder, BaseDialog dialog);
}
