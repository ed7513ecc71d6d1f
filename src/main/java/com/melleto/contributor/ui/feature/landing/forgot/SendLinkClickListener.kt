/*
 * Handles debounced taps on the send-link button. It hides the keyboard, wraps the typed email in
 * a ResendEmailVerification request, and uses withNetworkCheck to choose the next step. Online,
 * the request goes to the fragment's presenter; offline, a snackbar is shown in the fragment's
 * primary colour.
 */
package com.melleto.contributor.ui.feature.landing.forgot

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.withNetworkCheck
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import kotlinx.android.synthetic.main.fragment_forgot_password.*

class SendLinkClickListener(private val fragment: ForgotPasswordFragment) : DebouncedClickListener() {
    override fun onClick(v: View) {
        when (v.id) {
            // Any other view id is ignored.
            R.id.btnSendLink -> {
                (fragment.activity as AppCompatActivity).hideKeyboard()
                // Sends the request when online, otherwise shows the offline message
                with(ResendEmailVerification(fragment.etForgotPasswordEmail?.text.toString())) {
                    // Inside with, this is the request, so the success lambda passes that same
                    // object to the presenter.
                    withNetworkCheck(
                        success = {
                            fragment.presenter.forgotPassword(this)
                        }, failure = {
                            fragment.view?.showSnackbar(
                                fragment.getString(R.string.message_offline_network),
                                color = fragment.primaryColor
                            )
                        })
                }

            }
        }
    }

}
