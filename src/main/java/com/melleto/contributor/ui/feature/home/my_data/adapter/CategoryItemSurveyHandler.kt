package com.melleto.contributor.ui.feature.home.my_data.adapter

import com.melleto.contributor.data.entity.DataCategory

/**
 * The category row a profile survey was opened from: once the survey of that category comes back,
 * the row shows it as completed.
 */
class CategoryItemSurveyHandler(private val dataCategory: DataCategory) {

    fun setSurveyCategory(surveyCategoryRef: String) {
        if (dataCategory.ref == surveyCategoryRef) dataCategory.isCompleted = true
    }
}
