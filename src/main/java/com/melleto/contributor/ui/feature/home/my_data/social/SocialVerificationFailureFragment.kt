/*
 * Failure page for social verification. It keeps the listener passed to bindActionListener and
 * returns it from getActionListener. Reading it before binding throws, because the field is
 * lateinit.
 */
package com.melleto.contributor.ui.feature.home.my_data.social

import com.melleto.contributor.base.SocialConnectFailureFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener

class SocialVerificationFailureFragment : SocialConnectFailureFragment() {

    lateinit var failureActionListener: SuccessActionListener

    override fun bindActionListener(successActionListener: SuccessActionListener) {
        failureActionListener = successActionListener
    }

    override fun getActionListener() = failureActionListener
}
