package com.melleto.contributor.ui.feature.home.my_data.my_attributes

/**
 * The calls the my-attributes screen makes.
 */
interface MyAttributesPresenter {
    fun setLanguage(language: String)
}
