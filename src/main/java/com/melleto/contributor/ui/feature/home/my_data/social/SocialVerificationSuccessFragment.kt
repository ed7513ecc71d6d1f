/*
 * Success page for social verification. It stores the listener given to bindActionListener and
 * returns it from getActionListener. Reading it before it is bound throws, since the field is
 * lateinit.
 */
package com.melleto.contributor.ui.feature.home.my_data.social

import com.melleto.contributor.base.SocialConnectSuccessFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener

class SocialVerificationSuccessFragment : SocialConnectSuccessFragment() {

    lateinit var successActionListener: SuccessActionListener

    override fun bindActionListener(successActionListener: SuccessActionListener) {
        this.successActionListener = successActionListener
    }

    override fun getActionListener() = successActionListener
}
