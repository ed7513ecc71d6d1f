/*
 * Runs a social verification flow inside one container. It first shows a connect page for the
 * network named by the intent extra. The success or failure result page then replaces that page,
 * and the result page's action button finishes the activity. The connect page's action listener is
 * not kept across recreation, so showConnectFragment reattaches it whenever the page is created or
 * restored. Restored pages are looked up by their class-name tag.
 */
package com.melleto.contributor.ui.feature.home.my_data.social

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.SocialConnectFragment
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.helper.view.listener.SuccessActionListener
import com.melleto.contributor.production.R

class SocialVerificationActivity : BaseActivity() {

    private val activity = this
    private lateinit var linkedInVerificationSuccessFragment: SocialVerificationSuccessFragment
    private lateinit var linkedInVerificationFailureFragment: SocialVerificationFailureFragment

    override fun getHostContext(): SocialVerificationActivity =
        activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The connect page is built on a fresh start, or rebound when the fragment manager
        // restored it. If state was saved but the connect page is gone, for example because a
        // result page replaced it, nothing is rebuilt here.
        if (savedInstanceState == null ||
            supportFragmentManager.findFragmentByTag(SocialAppConnectFragment::class.java.simpleName) != null
        ) {
            showConnectFragment()
        }
    }

    /**
     * Shows the connect page for the social network named by the intent's
     * EXTRA_ARGUMENTS_BUNDLE_TYPE value ("facebook" or "linkedin").
     */
    fun showConnectFragment() {
        // If the extra is missing, toString on the null string stores the text "null", which
        // matches neither branch below.
        val arguments = bundleOf(
            "EXTRA_ARGUMENTS_BUNDLE_TYPE" to intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE").toString(),
            "EXTRA_ARGUMENTS_PRIMARY_COLOR" to getOnboardingCommunity().colorProperties.primary,
            "EXTRA_ARGUMENTS_SOCIAL_CONNECT_ACTION" to getString(R.string.action_connected_app_connect),
            "EXTRA_ARGUMENTS_SOCIAL_CONNECT_HYPER_LINK_ACTION" to getString(R.string.label_connected_app_not_interested)
        )
        val restoredFragment = supportFragmentManager
            .findFragmentByTag(SocialAppConnectFragment::class.java.simpleName) as? SocialAppConnectFragment
        // A restored fragment keeps the arguments it had before, so this new bundle only reaches a
        // newly created fragment.
        val currentFragment = restoredFragment ?: SocialAppConnectFragment().apply { this.arguments = arguments }
        currentFragment.setActionListener(object : SocialConnectFragment.SocialConnectActionListener {
            override fun onActionRequested(requestData: Any) {
                // With "facebook" the fragment runs its network-checked action. With "linkedin"
                // the loading indicator is shown before the auth page opens. Any other value, or a
                // missing extra, does nothing.
                if (intent.containsExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
                    when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
                        "facebook" -> {
                            currentFragment.runWithNetworkCheck()
                        }

                        "linkedin" -> {
                            setLoadingVisible(true)
                            currentFragment.openAuthPage()
                        }
                    }
                }
            }
        })
        // Only a newly created fragment is added; a restored one is already in the container and
        // only needed its listener.
        if (restoredFragment == null) {
            addFragment(currentFragment, SocialAppConnectFragment::class.java.simpleName, R.id.socialActivityContainer)
        }
    }

    /**
     * Builds a failure page from the given header image, title, message and action label resource,
     * coloured with the community's primary colour. The page slides in from the right and replaces
     * whatever the container holds, under the tag
     * "SocialAppConnectFragment_SocialVerificationFailureFragment_TAG". Its action button closes
     * the activity.
     */
    fun showFailureFragment(@DrawableRes headerImage: Int, title: String, message: String, @StringRes actionName: Int) {
        val arguments = bundleOf(
            "EXTRA_ARGUMENTS_CLAIMED_USER_IMAGE" to headerImage,
            "EXTRA_ARGUMENTS_PRIMARY_COLOR" to getOnboardingCommunity().colorProperties.primary,
            "EXTRA_ARGUMENTS_CLAIMED_USER_TITLE" to title,
            "EXTRA_ARGUMENTS_CLAIMED_USER_MESSAGE" to message,
            "EXTRA_ARGUMENTS_CLAIMED_USER_ACTION" to getString(actionName)
        )
        // Each call creates a new fragment, and the field keeps only the latest one.
        this.linkedInVerificationFailureFragment = SocialVerificationFailureFragment().apply { this.arguments = arguments }
        this.linkedInVerificationFailureFragment.setActionListener(object : SuccessActionListener {
            override fun onResult(resultData: Any?) {
                finish()
            }
        })
        replaceFragment(
            this.linkedInVerificationFailureFragment,
            SocialAppConnectFragment::class.java.simpleName +
                    "_" + SocialVerificationFailureFragment::class.java.simpleName + "_TAG",
            R.id.socialActivityContainer,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right,
            allowStateLoss = false
        )
    }

    /**
     * Builds the success page the same way as showFailureFragment, but with the SUCCESS_* argument
     * keys and its own tag. Its action button also closes the activity.
     */
    fun showSuccessFragment(@DrawableRes headerImage: Int, title: String, message: String, @StringRes actionName: Int) {
        val arguments = bundleOf(
            "EXTRA_ARGUMENTS_SUCCESS_IMAGE" to headerImage,
            "EXTRA_ARGUMENTS_PRIMARY_COLOR" to getOnboardingCommunity().colorProperties.primary,
            "EXTRA_ARGUMENTS_SUCCESS_TITLE" to title,
            "EXTRA_ARGUMENTS_SUCCESS_MESSAGE" to message,
            "EXTRA_ARGUMENTS_SUCCESS_ACTION" to getString(actionName)
        )
        this.linkedInVerificationSuccessFragment = SocialVerificationSuccessFragment().apply { this.arguments = arguments }
        this.linkedInVerificationSuccessFragment.setActionListener(object : SuccessActionListener {
            override fun onResult(resultData: Any?) {
                finish()
            }
        })
        replaceFragment(
            this.linkedInVerificationSuccessFragment,
            SocialAppConnectFragment::class.java.simpleName +
                    "_" + SocialVerificationSuccessFragment::class.java.simpleName + "_TAG",
            R.id.socialActivityContainer,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right,
            allowStateLoss = false
        )
    }

    /**
     * This is the same container that every page in this activity is added to or replaced into.
     */
    override fun getContainerResId(): Int {
        return R.id.socialActivityContainer
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_social_verification
    }
}
