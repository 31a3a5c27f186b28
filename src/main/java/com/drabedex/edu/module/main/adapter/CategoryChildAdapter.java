/*
 * Binds one category entry into a grid cell, showing its level text as the title, its image from a
 * URL with a fallback drawable, and a lock icon driven by the VIP flag.
 */
package com.drabedex.edu.module.main.adapter;

import android.content.Context;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.module.common.widget.adapter.recycler.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.adapter.recycler.RecyclerViewHolder;

import java.util.List;

public class CategoryChildAdapter extends BaseRecyclerAdapter<CategoryEntity> {

    public CategoryChildAdapter(Context context, List<CategoryEntity> dataSet, int... layoutId) {
        super(context, dataSet, layoutId);
    }

    @Override
    protected void convert(RecyclerViewHolder viewHolder, int position, CategoryEntity item) {
        super.convert(viewHolder, position, item);
        viewHolder.setText(R.id.tv_title, item.getLevel());
        viewHolder.setImageUrl(R.id.iv_icon, item.getImage(), R.drawable.red_background_image);
        // Only a VIP value of exactly 2 hides the lock; any other value shows it.
        if (item.getIs_vip() == 2) {
            viewHolder.setVisible(R.id.iv_icon_lock, false);
        } else {
            viewHolder.setVisible(R.id.iv_icon_lock, true);
        }
    }
}
