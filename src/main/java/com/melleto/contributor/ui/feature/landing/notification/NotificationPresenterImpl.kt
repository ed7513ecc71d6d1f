/*
 * Sends the device token and then the notification choice in one coroutine, stopping at the first
 * failure, and on success stores the decision in the preferences before the screen leaves. The
 * constructor calls the view's initViews and setupClickListeners, so the view must be ready to be
 * driven when the presenter is built. All work runs on the scope built from the injected coroutine
 * context.
 */
package com.melleto.contributor.ui.feature.landing.notification

import com.melleto.contributor.data.api.request.UpdateNotificationFlagRequest
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Sends the device token (device-tokens/update-token), then the choice (PATCH settings), keeps
 * the choice in the preferences and lets the screen go home.
 */
class NotificationPresenterImpl(
    private val view: NotificationView,
    coroutineContext: CoroutineContext,
    private val authRepository: AuthRepository
) : NotificationPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.initViews()
        view.setupClickListeners()
    }

    override fun updateToken(updateTokenRequest: UpdateTokenRequest?, isReceivingNotifications: Boolean) {
        scope.launch {
            // A null request skips the token call and leaves result null, so the flag update still
            // runs; e.g. no token and choice false sends only UpdateNotificationFlagRequest(true,
            // false).
            var result = updateTokenRequest?.let { authRepository.updateFireBaseToken(REQUEST_UPDATE_TOKEN, it) }
            // A failed token call leaves its Error in result, so the flag is not sent and that
            // error reaches the snackbar below.
            if (result == null || result is Result.Success) {
                result = authRepository.updateNotificationFlag(
                    REQUEST_NOTIFICATION_FLAG, UpdateNotificationFlagRequest(true, isReceivingNotifications)
                )
            }
            when (result) {
                is Result.Success -> {
                    val preferences = AppPreferences.getSharedPreferences()
                    AppPreferences.putValue(preferences, "has_decided_notifications", true)
                    AppPreferences.putValue(preferences, "is_receiving_notifications", isReceivingNotifications)
                    view.finishAndNavigateHome()
                }
                is Result.Error -> {
                    view.showSnackbar(result.exception.errorText())
                }
                else -> Unit
            }
        }
    }

    private companion object {
        const val REQUEST_UPDATE_TOKEN = 17
        const val REQUEST_NOTIFICATION_FLAG = 18
    }
}
