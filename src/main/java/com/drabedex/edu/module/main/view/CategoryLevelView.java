/*
 * Callback a view implements, on top of BaseView, to receive the loaded list of CategoryLeveEntity
 * records.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.module.common.base.BaseView;

import java.util.List;

/***
 * CategoryLevelView
 ***/

public interface CategoryLevelView extends BaseView {
    void onCategoryLevels(List<CategoryLeveEntity> obj);
}
