/*
 * Renders a list of category groups, where each row holds its own three-column grid of child
 * entries built with CategoryChildAdapter. Taps inside any child grid go to one group-level
 * listener, along with the group's position and entity, so callers handle all sub-item clicks in
 * one place.
 */
package com.drabedex.edu.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.module.common.widget.adapter.recycler.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.adapter.recycler.RecyclerViewHolder;

import java.util.List;

public class CategoryGroupAdapter extends BaseRecyclerAdapter<CategoryGroupEntity> {

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        /**
         * subitem点击
         */
        void onSubItemClick(int groupPosition, CategoryGroupEntity groupItem, CategoryEntity subItem);
    }

    public CategoryGroupAdapter(Context context, List<CategoryGroupEntity> dataSet, int... layoutId) {
        super(context, dataSet, layoutId);
    }

    @Override
    protected void convert(RecyclerViewHolder viewHolder, final int position, final CategoryGroupEntity item) {
        super.convert(viewHolder, position, item);
        viewHolder.setText(R.id.tv_dy, item.getCate());
        RecyclerView recycler = (RecyclerView) viewHolder.getView(R.id.recycler);
        // A new layout manager and child adapter are created on every bind, so a recycled row
        // always shows the current group's subclass list rather than the one it showed before.
        recycler.setLayoutManager(new GridLayoutManager(context, 3));
        CategoryChildAdapter adapter = new CategoryChildAdapter(context, item.getSubclass(), R.layout.item_course_list_child);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<CategoryEntity>() {
            @Override
            public void onItemClick(View view, int childPosition, int viewType, CategoryEntity data) {
                // The listener field is read at click time, not bind time, so a listener set after
                // rows are bound still gets clicks; with none set, clicks are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onSubItemClick(position, item, data);
                }
            }
        });
    }
}
