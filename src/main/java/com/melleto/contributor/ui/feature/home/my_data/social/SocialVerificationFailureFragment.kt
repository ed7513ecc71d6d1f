package com.melleto.contributor.ui.feature.home.my_data.social

import com.melleto.contributor.base.SocialConnectFailureFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener

class SocialVerificationFailureFragment : SocialConnectFailureFragment() {

    /**
     * Stays unset until assigned; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var failureActionListener: SuccessActionListener
}
