/*
 * Hosts the forgot-password email form and is the view side of its presenter. Views are themed
 * with the onboarding community's primary colour in onViewCreated. The presenter, built in
 * onActivityCreated, reports back through setSendButtonEnabled, showValidationErrors and
 * showSuccessScreen. SendLinkClickListener reads the email field and colour from here and calls
 * presenter.forgotPassword. The presenter is lateinit, so it has to be assigned before any send
 * click reaches it.
 */
package com.melleto.contributor.ui.feature.landing.forgot

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.LandingActivity
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import kotlinx.android.synthetic.main.fragment_forgot_password.*

class ForgotPasswordFragment : BaseFragment(), ForgotPasswordView, ButtonEnableTextWatcher.EmailValidationListener {

    override fun getLayoutId() = R.layout.fragment_forgot_password
    override fun getScreenName() = "FORGOT_PASSWORD"
    lateinit var presenter: ForgotPasswordPresenter

    // Created lazily on first use, so the listener is only built when initButtons binds it.
    val clickListener: View.OnClickListener by lazy { SendLinkClickListener(this) }

    // Holds a default until applyThemeToViews replaces it with the community primary;
    // SendLinkClickListener reads it to colour the offline snackbar.
    var primaryColor: String = "#5D38FA"

    override fun initButtons() {
        btnSendLink.setOnClickListener(clickListener)
    }

    override fun setSendButtonEnabled(buttonEnable: Boolean) {
        btnSendLink.setEnabledState(buttonEnable)
    }


    // Only the email key is acted on; its integer value is ignored and any other keys are skipped.
    override fun showValidationErrors(validationHash: HashMap<String, Int>) {
        if (validationHash.containsKey("email")) {
            etForgotPasswordEmail.requestFocus()
            etForgotPasswordEmail.error = getString(R.string.error_email_address_invalid)
        }
    }

    // Color.parseColor throws IllegalArgumentException if the community's primary string cannot be
    // parsed.
    fun applyThemeToViews(viewGroup: ViewGroup) {
        val community = (activity as BaseActivity).getOnboardingCommunity()
        primaryColor = community.colorProperties.primary
        val primaryColorParsed = Color.parseColor(primaryColor)

        // Only the direct children of viewGroup are handed to AppUtils.
        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            AppUtils.applyCommunityThemeForView(view, primaryColorParsed)
        }
    }

    override fun initViews() {
        setupToolbar()
        addEmailWatcher()
    }

    fun addEmailWatcher() {
        // One watcher instance is built over the whole field list with this fragment as its
        // listener, then attached to every field in that list.
        listOf(
            etForgotPasswordEmail
        ).let { it ->
            val buttonEnableTextWatcher = ButtonEnableTextWatcher(it, this)
            it.forEach { fields -> fields.addTextChangedListener(buttonEnableTextWatcher) }
        }
    }

    fun setupToolbar() {
        toolbarForgotPassword.title = getString(R.string.action_forgot_password)
        toolbarForgotPassword.setNavigationIcon(R.drawable.ic_back_arrow_dark)
        // The same bold face is set for both the collapsed and expanded title of the collapsing
        // toolbar.
        val typeFace = ResourcesCompat.getFont(requireContext(), R.font.proximanova_bold)

        toolbarForgotPassword.setNavigationOnClickListener {
            (activity as LandingActivity).popAuthBackStack()
        }

        collapsing_toolbar.setCollapsedTitleTypeface(typeFace)
        collapsing_toolbar.setExpandedTitleTypeface(typeFace)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment's scopeContext is handed to the presenter as its job.
        val job = scopeContext
        val authRepository = AppComponent.provideAuthRepository(activity as BaseActivity)
        presenter = ForgotPasswordPresenterImpl(this, job, authRepository)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Theming needs the inflated layout, so it runs here rather than in onActivityCreated.
        applyThemeToViews(view.findViewById(R.id.llForgotPassword))
    }

    override fun showSuccessScreen() {
        (activity as LandingActivity).showForgotPasswordSuccess()
    }
}
