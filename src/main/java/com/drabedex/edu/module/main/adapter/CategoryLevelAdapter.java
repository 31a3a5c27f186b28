/*
 * Binds a level entry with its name, its image, a lock icon and a badge (iv_bq). Both icons depend
 * on the login record read from DbHelper and on per-user and per-level flags in PreferenceHelper.
 * The same level can therefore look different for each logged-in user or when nobody is logged in.
 */
package com.drabedex.edu.module.main.adapter;

import android.content.Context;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.module.common.widget.adapter.recycler.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.adapter.recycler.RecyclerViewHolder;

import java.util.List;

public class CategoryLevelAdapter extends BaseRecyclerAdapter<CategoryLeveEntity> {

    public CategoryLevelAdapter(Context context, List<CategoryLeveEntity> dataSet, int... layoutId) {
        super(context, dataSet, layoutId);
    }

    @Override
    protected void convert(RecyclerViewHolder viewHolder, int position, CategoryLeveEntity item) {
        super.convert(viewHolder, position, item);
        viewHolder.setText(R.id.tv_title, item.getName());
        // The lock starts hidden and only the branches below can show it. A logged-in user on a
        // level whose VIP value is 2, or who is not marked as praised, keeps it hidden.
        viewHolder.setVisible(R.id.iv_icon_lock, false);
        viewHolder.setImageUrl(R.id.iv_icon, item.getImage(), R.drawable.red_background_image);

        // Levels 3, 4, 5, 29 and 30 show the lock icon
        LoginCodeEntity bean = DbHelper.getLoginCode();
        boolean isGameFinished = false;
        if (bean != null) {
            isGameFinished = PreferenceHelper.isGameFinishedAt(bean.getUser_id(), item.getLeve_id());
            if (item.getIs_vip() != 2 && PreferenceHelper.isUserPraised(bean.getUser_id())) {
                if (item.getLeve_id() == 3 || item.getLeve_id() == 4 || item.getLeve_id() == 5 || item.getLeve_id() == 29 || item.getLeve_id() == 30) {
                    viewHolder.setVisible(R.id.iv_icon_lock, true);
                } else {
                    viewHolder.setVisible(R.id.iv_icon_lock, false);
                }
            }
        } else {
            // With no login record, only the level id decides; for example leve_id 29 shows the
            // lock and 6 hides it.
            if (item.getLeve_id() == 3 || item.getLeve_id() == 4 || item.getLeve_id() == 5 || item.getLeve_id() == 29 || item.getLeve_id() == 30) {
                viewHolder.setVisible(R.id.iv_icon_lock, true);
            } else {
                viewHolder.setVisible(R.id.iv_icon_lock, false);
            }
        }

        // The badge is hidden only when the entry is not passed and both finished flags are true.
        // The per-user flag stays false when nobody is logged in, so in that case the badge always
        // shows.
        if (item.isIs_pass()) {
            viewHolder.setVisible(R.id.iv_bq, true);
        } else {
            if (PreferenceHelper.isGameFinished(item.getLeve_id()) && isGameFinished) {
                viewHolder.setVisible(R.id.iv_bq, false);
            } else {
                viewHolder.setVisible(R.id.iv_bq, true);
            }
        }
    }
}
