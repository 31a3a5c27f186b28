/*
 * Callback a view implements, on top of BaseView, to receive the loaded list of
 * CategoryGroupEntity groups.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.module.common.base.BaseView;

import java.util.List;

/***
 * CategoryGroupView
 ***/

public interface CategoryGroupView extends BaseView {
    void onCategoryGroups(List<CategoryGroupEntity> obj);
}
