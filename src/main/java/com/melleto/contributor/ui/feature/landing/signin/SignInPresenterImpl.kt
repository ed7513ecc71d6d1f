/*
 * Checks the e-mail locally, then logs in on the injected scope. On success it stores the user and
 * session flags on the IO dispatcher, sends the AppsFlyer id when one is given, and asks the view
 * to register the usage monitor. The loader shown at login stays up on success; it is hidden on a
 * login error, or when the screen reports a failed registration through onRegistrationFailed. The
 * constructor binds the click listeners.
 */
package com.melleto.contributor.ui.feature.landing.signin

import android.util.Patterns
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AttributeRepository
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Checks the e-mail, logs in, keeps the user and its session, hands the AppsFlyer id to the
 * backend and lets the screen register with the usage SDK and move on.
 */
class SignInPresenterImpl(
    private val view: SignInView,
    coroutineContext: CoroutineContext,
    private val authRepository: AuthRepository,
    private val landingRepository: AuthRepository,
    private val attributeRepository: AttributeRepository,
    private val profileRepository: ProfileRepository
) : SignInPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.bindClickListeners()
    }

    override fun login(loginRequest: LoginRequest, appsFlyerUid: String?) {
        // An invalid address returns before any network call; the error is keyed "email" with a
        // string resource id.
        if (!Patterns.EMAIL_ADDRESS.matcher(loginRequest.username).matches()) {
            view.showValidationErrors(hashMapOf("email" to R.string.error_email_address_invalid))
            return
        }
        scope.launch {
            view.showLoader()
            when (val result = authRepository.loginUser(REQUEST_LOGIN, loginRequest)) {
                is Result.Success -> {
                    // The cast expects the login payload to be a User; any other payload throws
                    // here.
                    val user = result.data.responseData as User
                    withContext(Dispatchers.IO) {
                        authRepository.saveUser(user)
                        authRepository.saveSessionFlags(user)
                    }
                    // The result of the AppsFlyer call is not read, so its failure does not stop
                    // registration.
                    appsFlyerUid?.let {
                        landingRepository.updateAppFlyerIdentifiersToken(
                            REQUEST_APPSFLYER_ID, UpdateAppsFlyerIdentifier(it, "android", "1.52.0.0")
                        )
                    }
                    view.registerUsageMonitor()
                }
                is Result.Error -> {
                    view.hideLoader()
                    // Only a RemoteDataSourceException carrying an APIErrorBase gives backend
                    // text: its error message, else its detail, else an empty string. Any other
                    // failure shows the generic network message.
                    val error = (result.exception as? RemoteDataSourceException)?.error as? APIErrorBase
                    error?.let { view.showSnackbar(it.error.message ?: it.detail.orEmpty()) }
                        ?: view.showMessage(R.string.message_network_exception)
                }
                else -> Unit
            }
        }
    }

    override fun onRegistrationFailed() {
        view.hideLoader()
        view.showMessage(R.string.error_usage_registration_failed)
    }

    private companion object {
        const val REQUEST_LOGIN = 11
        const val REQUEST_APPSFLYER_ID = 12
    }
}
