/*
 * start binds the view's actions and fetches the setup status, saving its page URLs before loading
 * the intro page; onPrimaryAction sends the pre-register request and, on success, stores the
 * returned values before handing the e-mail to the view. Both requests run in coroutines on the
 * context passed in, while the user row is read and written on the IO dispatcher. The loader shown
 * by onPrimaryAction is hidden here only on failure or an unexpected result; on success the view
 * is left to deal with it.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.initial_setup

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.api.response.AppBrowserSetupResponse
import com.melleto.contributor.data.api.response.AppBrowserUsageStatusResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.ext.savePageUrls
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Reads the setup status (the intro page) and pre-registers the user on the backend, which answers
 * with the e-mail the usage SDK registers; the e-mail is kept on the User row and in the prefs.
 */
class InitialSetupPresenterImpl(
    private val view: InitialSetupView,
    scopeContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : InitialSetupPresenter {

    private val scope = CoroutineScope(scopeContext)

    override fun start() {
        view.setClickListeners()
        scope.launch {
            val result = profileRepository.performDataUsageSetupAction(REQUEST_STATUS, QuavaTixActionRequest("status"))
            // A result that is neither Success nor Error is ignored, with no intro page and no
            // message.
            if (result is Result.Success) {
                val status = result.data.responseData as AppBrowserUsageStatusResponse
                status.savePageUrls()
                view.loadIntroPage(status.introUrl)
            } else if (result is Result.Error) {
                view.showSnackbar(result.exception.errorText())
            }
        }
    }

    override fun onPrimaryAction() {
        view.showLoader()
        scope.launch {
            when (val result = profileRepository.performDataUsageSetupAction(REQUEST_PREREGISTER, QuavaTixActionRequest("preregister"))) {
                is Result.Success -> {
                    val data: JsonObject? = (result.data.responseData as AppBrowserSetupResponse).data
                    // A missing or JSON-null rm_email becomes an empty string and a missing or
                    // null vpn_setup_required becomes false, so both fields are always written;
                    // for example data {"rm_email": null} stores "" and false.
                    val email = data?.get("rm_email")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                    val vpnSetupRequired = data?.get("vpn_setup_required")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
                    // The database work runs on Dispatchers.IO, and execution then resumes on the
                    // scope's context for the preferences write and the view call.
                    withContext(Dispatchers.IO) {
                        val userDao = profileRepository.database.getUserDao()
                        // The logged-in user's row takes both values and is saved back through the
                        // same DAO.
                        userDao.getLoggedInUser().let {
                            it.dataUsageCollectionPreRegistrationEmail = email
                            it.dataUsageCollectionVPNSetupRequired = vpnSetupRequired
                            userDao.saveUser(it)
                        }
                    }
                    // The e-mail is also kept in shared preferences under this key, written only
                    // after the database save has finished.
                    AppPreferences.putValue(AppPreferences.getSharedPreferences(), "data_usage_collection_preregistration_email", email)
                    // No hideLoader on this path, and the e-mail handed over may be empty.
                    view.preRegisterPanelist(email)
                }
                is Result.Error -> {
                    view.hideLoader()
                    view.showSnackbar(result.exception.errorText())
                }
                else -> view.hideLoader()
            }
        }
    }

    companion object {
        /**
         * Request codes passed with each repository call; 180 matches the code
         * DataUsageStepsPresenterImpl sends with the same "status" action.
         */
        const val REQUEST_STATUS = 180
        const val REQUEST_PREREGISTER = 182
    }
}
