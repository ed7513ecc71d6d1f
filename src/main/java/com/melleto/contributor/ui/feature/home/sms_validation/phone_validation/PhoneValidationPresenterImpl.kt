/*
 * start only asks the view to apply its theme and report ready. validatePhoneNumber checks the
 * trimmed input locally and stops with error string IDs keyed by error name; otherwise it sends
 * the country code joined to the digits to the repository in a coroutine and passes that full
 * number to the view on success.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.phone_validation

import com.melleto.contributor.data.api.request.SendValidationCodeRequest
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

/**
 * Checks the typed number, then has the backend send a validation code to it (country code
 * first).
 */
class PhoneValidationPresenterImpl(
    private val view: PhoneValidationView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : PhoneValidationPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        view.applyTheme()
        view.onReady()
    }

    override fun validatePhoneNumber(phoneNumber: String, countryCode: String) {
        val digits = phoneNumber.trim()
        val errors = HashMap<String, Int>()
        // Empty input reports PHONE_NUMBER_EMPTY; otherwise only 6 to 14 ASCII digits pass, so
        // spaces, dashes or a leading plus fail, while "  0612345678 " trims to ten digits and
        // passes.
        if (digits.isEmpty()) errors["PHONE_NUMBER_EMPTY"] = R.string.error_phone_number_empty
        else if (!digits.matches(Regex("[0-9]{6,14}"))) errors["PHONE_NUMBER_INVALID"] = R.string.error_phone_number_invalid
        if (errors.isNotEmpty()) {
            view.showErrors(errors)
            return
        }
        // No separator is added, so country code "+31" and digits "612345678" give "+31612345678".
        val mobilePhone = countryCode + digits
        scope.launch {
            // A RemoteDataSourceException is shown as an invalid number, while any other error
            // shows the offline message.
            when (val result = profileRepository.performSendValidationOTP(
                REQUEST_SEND_CODE, SendValidationCodeRequest(mobilePhone)
            )) {
                is Result.Success -> view.onPhoneNumberValidated(mobilePhone)
                is Result.Error -> view.showMessage(
                    if (result.exception is RemoteDataSourceException) R.string.error_phone_number_invalid
                    else R.string.message_offline_network
                )
                else -> Unit
            }
        }
    }

    companion object {
        const val REQUEST_SEND_CODE = 142
    }
}
