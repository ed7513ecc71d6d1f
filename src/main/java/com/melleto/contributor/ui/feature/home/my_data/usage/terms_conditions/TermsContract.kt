package com.melleto.contributor.ui.feature.home.my_data.usage.terms_conditions

/** The usage collection terms page and its presenter. */
interface TermsContract {
    interface View {
        fun onViewReady()
        fun onAcceptTerms()
        fun onDataLoaded()
        fun showLoader()
        fun hideLoader()
        fun showSnackbar(content: String)
    }

    interface Presenter {
        /** Records on the backend that the user accepted the terms. */
        fun acceptTerms()
    }
}
