/*
 * Drives the email verification screen as the view half of a view/presenter pair. Once the
 * activity exists it builds an EmailVerificationPresenterImpl, then forwards lifecycle calls and
 * resend requests to it. The presenter answers through the EmailVerificationView methods to fill
 * in the email, toggle the resend button, show errors or the resent state, or hand off to
 * NotificationActivity. A ButtonEnableTextWatcher on the email field reports to this fragment, and
 * the onboarding community's primary colour tints the controls.
 */
package com.melleto.contributor.ui.feature.landing.email_verification

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.getBooleanFlag
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.runIfOnline
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.trackEvent
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import kotlinx.android.synthetic.main.fragment_email_verification.*

class EmailVerificationFragment : BaseFragment(), EmailVerificationView, ButtonEnableTextWatcher.EmailValidationListener {
    override fun getLayoutId() = R.layout.fragment_email_verification
    override fun getScreenName() = "EMAIL_VERIFICATION"
    // Assigned in onActivityCreated; reading it before then throws
    // UninitializedPropertyAccessException, so the lifecycle hooks below depend on that order.
    override lateinit var presenter: EmailVerificationPresenter
    override fun onPrepare() {}
    // Both clickable views share one listener instance, which branches on the clicked view's id.
    override fun bindListeners() {
        tvNotReceiveEmail?.setOnClickListener(clickListener)
        btnResendEmail.setOnClickListener(clickListener)

        setupEmailWatcher()
    }

    // by lazy builds the listener once, on first access in bindListeners, and every later access
    // returns that same instance.
    private val clickListener by lazy {
        object : DebouncedClickListener() {
            override fun onClick(v: View) {
                when (v?.id) {
                    R.id.btnResendEmail -> {
                        (activity as AppCompatActivity).hideKeyboard()
                        context?.trackEvent("email_resent")

                        // The request carries whatever is in the field at tap time.
                        val resendList = ResendEmailVerification(
                                etVerificationEmail?.text.toString())

                        // runIfOnline gets two lambdas: the first sends the request through the
                        // presenter, the second shows an offline snackbar tinted with the current
                        // accentColor.
                        runIfOnline({
                            presenter.resendEmail(resendList)

                        }, {
                            view?.showSnackbar(getString(R.string.message_offline_network),
                                    color = accentColor)

                        })
                    }
                    // Tapping the not-received link swaps it for the resend container;
                    // showEmailResent later swaps them back.
                    R.id.tvNotReceiveEmail -> showResendContainer()
                }
            }
        }
    }

    // The single field is wrapped in a list because ButtonEnableTextWatcher takes a list. The same
    // watcher instance is attached to each field, with this fragment as its
    // EmailValidationListener.
    private fun setupEmailWatcher() {
        val etList = listOf(etVerificationEmail)
        val textWatcher = ButtonEnableTextWatcher(etList, this)
        etList.forEach {
            it.addTextChangedListener(textWatcher)
        }
    }

    // This and showResendContainer keep the link and the resend container mutually exclusive:
    // after either call exactly one of them is visible.
    private fun showNotReceiveLink() {
        llResendVerificationContainer.visibility = View.GONE
        tvNotReceiveEmail.visibility = View.VISIBLE
    }

    private fun showResendContainer() {
        llResendVerificationContainer.visibility = View.VISIBLE
        tvNotReceiveEmail.visibility = View.GONE
    }

    // Holds the default until applyThemeColor replaces it with the community's primary colour
    // string. The offline snackbar reads it, so it can only be set from inside this class.
    var accentColor: String = "#5D38FA"
        private set
    private fun applyThemeColor(viewList: List<View>){
        accentColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        // Color.parseColor throws IllegalArgumentException for an unrecognised format. For
        // example, "#5D38FA" parses to the opaque int 0xFF5D38FA.
        val primaryColor = Color.parseColor(accentColor)
        viewList.forEach {
            AppUtils.applyCommunityThemeForView(it, primaryColor)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onViewCreated has already run by now, so theming happens before the presenter exists.
        // The presenter gets this view, scopeContext and an auth repository tied to the host
        // activity, and onCreate is called right after it is built.
        presenter = EmailVerificationPresenterImpl(
                this,
                scopeContext,
                AppComponent.provideAuthRepository(activity as BaseActivity))
        presenter.onCreate()
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume, so one instance may see it several times. stop runs only on
        // onStop, so a pause alone never stops the presenter.
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun showValidationErrors(validationHash: HashMap<String, Int>) {
        // Only the "email" key is acted on. Other keys and the Int values are ignored, and an
        // empty map changes nothing.
        if (validationHash.containsKey("email")) {
            etVerificationEmail.requestFocus()
            etVerificationEmail.error = getString(R.string.error_email_address_invalid)
        }
    }

    override fun setEmail(emailId: String) {
        etVerificationEmail.setText(emailId)
    }

    override fun setResendButtonEnabled(buttonEnable: Boolean) {
        btnResendEmail.setEnabledState(buttonEnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires on every view creation, including recreation after a configuration change.
        context?.trackEvent("validated_email")
        applyThemeColor(listOf(etVerificationEmail, btnResendEmail, tvNotReceiveEmail))
    }

    override fun showEmailResent() {
        // Retitles the screen and returns to the not-received link, hiding the resend container
        // again.
        tvEmailVerificationTitle.text = getString(R.string.label_check_inbox_resent_email)
        showNotReceiveLink()
    }

    override fun finishAndOpenNotifications() {
        (activity as BaseActivity).finish()
        val isOpenedFromInvite = (activity as EmailVerificationActivity)
                .intent.getBooleanFlag("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY")
        // Without the invite flag, the new task starts without extras (ifElse's first block).
        // With it, the three invite extras are forwarded. That branch needs the intent to carry
        // extras, and the slug data must be a JoinCommunity, or it throws.
        ifElse(isOpenedFromInvite, {
            val hostActivity = activity as EmailVerificationActivity
            // Start NotificationActivity as the root of a fresh task
            hostActivity.startActivity(Intent(hostActivity, NotificationActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }, {
            val hostActivity = activity as EmailVerificationActivity
            hostActivity.startActivity(Intent(hostActivity, NotificationActivity::class.java).apply {
                // Bundle.getBoolean yields false when the key is absent; the !! throws if the
                // intent carries no extras bundle at all.
                putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", (activity as EmailVerificationActivity).intent.extras!!.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"))
                putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", (activity as
                        EmailVerificationActivity).intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
                putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", (activity as EmailVerificationActivity).intent.extras!!.getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity)
                // NEW_TASK with CLEAR_TASK wipes the existing task, so Back from
                // NotificationActivity cannot return to verification.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
