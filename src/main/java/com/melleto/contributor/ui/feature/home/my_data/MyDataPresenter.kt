package com.melleto.contributor.ui.feature.home.my_data

/**
 * The calls the my-data tab makes.
 */
interface MyDataPresenter {
    fun loadMyData()
    fun setLanguage(language: String)
    fun trackProgress(progressType: String)
    fun setFlagEnabled(enabled: Boolean)
    fun setupSocial(type: String)
}
