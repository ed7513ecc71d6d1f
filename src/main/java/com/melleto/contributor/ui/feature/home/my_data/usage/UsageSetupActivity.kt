/*
 * Hosts the setup flow in one container. The first fragment is chosen from intent extras, and
 * later fragments are swapped in as the user moves through the flow. show replaces the container's
 * fragment, while showTerms adds the terms on top through the back stack; whether the terms appear
 * depends on a boolean in AppPreferences. Each permission step is a PermissionSetupStepFragment
 * given its step type, optional DataUsageStep and error mode as arguments, with this activity as
 * its listener. Its onRequestData call for the completed step triggers activation through the
 * profile repository.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage

import android.content.Intent
import android.net.VpnService
import android.provider.Settings
import android.security.KeyChain
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.initial_setup.InitialSetupFragment
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import com.melleto.contributor.ui.feature.home.my_data.usage.steps.DataUsageStepsFragment
import com.melleto.contributor.ui.feature.home.my_data.usage.terms_conditions.TermsAndConditionsFragment
import com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission.PermissionSetupStepFragment
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.launch

/**
 * App-and-browser usage collection setup: the sign-up page (InitialSetupFragment), then the list of
 * permission steps (DataUsageStepsFragment) with the terms and each permission step
 * (PermissionSetupStepFragment) opened on top of it, and the setup-completed step. Opened from My
 * data (request 112, EXTRA_ARGUMENTS_BUNDLE_TYPE "app-and-browser") and from the feed to fix a
 * missing permission (request 111, "FIX_USAGE_COLLECTION_PERMISSION").
 */
class UsageSetupActivity : BaseActivity(), PermissionSetupStepFragment.UsagePermissionListener {

    override fun getLayoutResId() = R.layout.activity_usage_setup

    override fun getContainerResId() = R.id.flUsageSetupContainer

    override fun getScreenName(): String? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated, the fragment manager restores its fragments, so building
        // the first screen again would add a duplicate. An activity that is already finishing
        // builds nothing.
        if (isFinishing || savedInstanceState != null) return
        when {
            // The fix-permission entry opens the step directly in error mode with no back stack
            // entry, so Back leaves the activity. The step type and DataUsageStep come from the
            // intent and may be null.
            intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE") == "FIX_USAGE_COLLECTION_PERMISSION" ->
                openStep(
                    intent.getStringExtra("EXTRA_ARGUMENTS_USAGE_COLLECTION_USAGE_STEP"),
                    intent.getParcelableExtra("EXTRA_ARGUMENTS_DATA"),
                    errorMode = true, addToBackStack = false
                )
            // Pre-registered users skip the sign-up page; everyone else starts at
            // InitialSetupFragment.
            intent.getBooleanExtra("EXTRA_ARGUMENTS_USAGE_COLLECTION_PRE_REGISTERED", false) -> showDataUsageSteps()
            else -> show(InitialSetupFragment(), false)
        }
    }

    /** The steps list; the terms come on top of it until they are accepted. */
    fun showDataUsageSteps() {
        show(DataUsageStepsFragment(), false)
        // The flag is read with a default of false, so the terms open whenever no value is stored.
        if (!AppPreferences.getSharedPreferences().getBoolean("onboarding_completed_reality_mine", false))
            showTerms()
    }

    fun openStepByIndex(dataUsageStep: DataUsageStep) {
        // Until the terms are accepted, tapping a step opens the terms instead, and the tapped
        // step is not opened afterwards.
        if (!AppPreferences.getSharedPreferences().getBoolean("onboarding_completed_reality_mine", false)) {
            showTerms()
            return
        }
        // Indexes 1 and 2 pick the two VPN steps; every other index, including 0 or 3, maps to the
        // accessibility step.
        val stepType = when (dataUsageStep.index) {
            1 -> "vpn-installed"
            2 -> "vpn-certificate-installed"
            else -> "accessibility-permission-enabled"
        }
        // The step is added to the back stack so that Back returns to the steps list.
        openStep(stepType, dataUsageStep, errorMode = false, addToBackStack = true)
    }

    /**
     * Uses the same fragment type with type "setup_completed" and no DataUsageStep. onRequestData
     * acts only on that exact string.
     */
    fun showSetupCompletedStep() = openStep("setup_completed", null, errorMode = false, addToBackStack = true)

    /** Opens the system screen where the user grants the step's permission. */
    fun requestUsagePermission(usagePermissionStep: String) {
        val intent = when {
            // The certificate test must come first, because "vpn-certificate-installed" also
            // starts with "vpn" and would otherwise take the VPN branch.
            usagePermissionStep.startsWith("vpn-certificate") -> KeyChain.createInstallIntent()
            // VpnService.prepare returns null when VPN consent has already been granted, and then
            // the VPN settings screen opens instead.
            usagePermissionStep.startsWith("vpn") -> VpnService.prepare(this) ?: Intent(Settings.ACTION_VPN_SETTINGS)
            else -> Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        }
        startActivity(intent)
    }

    /** The setup-completed step: the backend activates the collection, then the started screen opens. */
    override fun onRequestData(requestData: Any?) {
        // Any other value from a step is ignored.
        if (requestData != "setup_completed") return
        setLoadingVisible(true)
        launch {
            val result = AppComponent.provideProfileRepository(this@UsageSetupActivity)
                .performDataUsageSetupAction(REQUEST_ACTIVATE, QuavaTixActionRequest("activate"))
            // The loading indicator is hidden before branching, so it goes away on success, on
            // error and on any other Result case.
            setLoadingVisible(false)
            if (result is Result.Success) {
                // RESULT_OK is set before finish so that the caller of this activity sees success.
                setResult(RESULT_OK)
                startActivity(Intent(this@UsageSetupActivity, UsageStartedActivity::class.java)
                    .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "ONGOING_JOBS_DETAILS"))
                finish()
            } else if (result is Result.Error) {
                // On error the activity stays open and only a snackbar is shown, so the user can
                // try again.
                contentRoot?.showSnackbar(result.exception.errorText(), color = getOnboardingCommunity().colorProperties.primary)
            }
        }
    }

    /** UsageStartedActivity opened for an offer (111): its result goes back to the feed. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 111 is forwarded: the result code and data pass unchanged to this
        // activity's caller, and then this activity closes.
        if (requestCode == 111) {
            setResult(resultCode, data)
            finish()
        }
    }

    private fun openStep(stepType: String?, dataUsageStep: DataUsageStep?, errorMode: Boolean, addToBackStack: Boolean) {
        // The argument keys match the intent extras read in onCreate, so a step opened from the
        // intent and one opened from the list carry the same keys.
        val fragment = PermissionSetupStepFragment().apply {
            arguments = bundleOf(
                "EXTRA_ARGUMENTS_BUNDLE_TYPE" to stepType,
                "EXTRA_ARGUMENTS_DATA" to dataUsageStep,
                "EXTRA_ARGUMENTS_USAGE_COLLECTION_IS_ERROR_MODE" to errorMode
            )
            setUsagePermissionListener(this@UsageSetupActivity)
        }
        show(fragment, addToBackStack)
    }

    /** Over the steps list, which keeps its view; accepting or declining goes back to it. */
    private fun showTerms() {
        // add, unlike replace, leaves the steps list in place beneath, so popping this back stack
        // entry removes only the terms.
        supportFragmentManager.beginTransaction().add(containerResId, TermsAndConditionsFragment())
            .addToBackStack(TermsAndConditionsFragment::class.java.simpleName).commit()
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        // When addToBackStack is false, Back cannot return to the fragment being replaced. Back
        // stack entries are named by the fragment's simple class name.
        supportFragmentManager.beginTransaction().replace(containerResId, fragment).apply {
            if (addToBackStack) addToBackStack(fragment.javaClass.simpleName)
        }.commit()
    }

    companion object {
        const val REQUEST_ACTIVATE = 181
    }
}
