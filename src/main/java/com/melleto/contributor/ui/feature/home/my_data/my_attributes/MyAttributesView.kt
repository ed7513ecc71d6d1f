/*
 * MyAttributesPresenterImpl calls bindViews and bindSearchListeners from its constructor, then
 * showCategorizedAttributes or showMessage after each language load.
 */
package com.melleto.contributor.ui.feature.home.my_data.my_attributes

import com.melleto.contributor.data.entity.CategorizedProfileAttributes

/**
 * What MyAttributesPresenter hands back to the my-attributes screen.
 */
interface MyAttributesView {
    fun bindViews()
    fun bindSearchListeners()
    fun showCategorizedAttributes(categorizedProfileItems: List<CategorizedProfileAttributes>)
    fun clearFindViewByIdCache()
    fun showMessage(message: String)
}
