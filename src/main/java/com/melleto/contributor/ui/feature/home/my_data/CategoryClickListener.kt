package com.melleto.contributor.ui.feature.home.my_data

import com.melleto.contributor.data.entity.DataCategory

/** Told when a data category is tapped. */
interface CategoryClickListener {
    fun onCategoryClicked(dataCategory: DataCategory)
}
