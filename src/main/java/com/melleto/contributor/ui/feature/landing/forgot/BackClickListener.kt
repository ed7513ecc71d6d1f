/*
 * Handles debounced clicks on the forgot-password success screen by popping the landing activity's
 * auth back stack.
 */
package com.melleto.contributor.ui.feature.landing.forgot

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.LandingActivity

class BackClickListener(private val fragment: ForgotPasswordSuccessFragment) : DebouncedClickListener() {
    override fun onClick(v: View) {
        when (v.id) {
            // Both ids do the same thing; clicks from any other view fall through and do nothing.
            R.id.btnGoBack, R.id.ivNavigateUp -> {
                (fragment.activity as LandingActivity).popAuthBackStack()
            }
        }
    }
}
