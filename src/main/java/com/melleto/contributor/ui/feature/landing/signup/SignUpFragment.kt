/*
 * Reads the e-mail and password from its own layout, checks the e-mail locally, and signs up
 * through the auth repository on a main-thread scope that onDestroy cancels. Invite data comes
 * from the host activity's intent extras. On success the account and its session flags are saved
 * off the main thread, the host activity finishes and removeFrontActivities is called with
 * EmailVerificationActivity. On failure a snackbar shows the backend message or a generic network
 * message.
 */
package com.melleto.contributor.ui.feature.landing.signup

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.ext.removeFrontActivities
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates an account (POST join) with the e-mail and password typed here, joining the invited
 * community when the landing screen was opened from an invite; the new user is kept signed in and
 * goes on to e-mail verification. LandingActivity adds it with EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE.
 */
class SignUpFragment : Fragment() {

    /**
     * MainScope runs on the main dispatcher, so the snackbar and activity can be touched straight
     * from launch; cancelling it in onDestroy stops an unfinished sign-up.
     */
    private val scope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_sign_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnSignUp).setOnClickListener { signUp(view) }
    }

    private fun signUp(view: View) {
        // The e-mail is trimmed before the check; the password is sent exactly as typed, spaces
        // included.
        val email = view.findViewById<EditText>(R.id.etSignUpEmail).text.toString().trim()
        val password = view.findViewById<EditText>(R.id.etSignUpPassword).text.toString()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.findViewById<EditText>(R.id.etSignUpEmail).error = getString(R.string.error_email_address_invalid)
            return
        }
        val intent = requireActivity().intent
        // Without invite data the slug, community user id and join URL stay null, and a missing
        // invite code leaves invitedByCode null.
        val join = intent.getParcelableExtra<JoinCommunity>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA")
        val user = User(
            email = email, password = password, joinCommunitySlug = join?.communitySlug,
            communityUserId = join?.communityUserId, joinURL = join?.joinURL,
            invitedByCode = intent.getStringExtra("EXTRA_ARGUMENTS_INVITE_CODE")
        )
        val repository = AppComponent.provideAuthRepository(requireContext())
        scope.launch {
            when (val result = repository.signUpUser(REQUEST_SIGN_UP, user)) {
                is Result.Success -> {
                    // The cast expects the sign-up payload to be a User.
                    val account = result.data.responseData as User
                    withContext(Dispatchers.IO) {
                        repository.saveUser(account)
                        repository.saveSessionFlags(account)
                    }
                    requireActivity().finish()
                    requireActivity().removeFrontActivities<EmailVerificationActivity>()
                }
                is Result.Error -> {
                    // Only a RemoteDataSourceException with an APIErrorBase and a non-null message
                    // gives backend text; unlike sign-in, the detail field is not used.
                    val error = (result.exception as? RemoteDataSourceException)?.error as? APIErrorBase
                    Snackbar.make(view, error?.error?.message ?: getString(R.string.message_network_exception), Snackbar.LENGTH_LONG).show()
                }
                else -> Unit
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    private companion object {
        const val REQUEST_SIGN_UP = 13
    }
}
