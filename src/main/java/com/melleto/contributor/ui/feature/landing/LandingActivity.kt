package com.melleto.contributor.ui.feature.landing

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.production.R
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.ui.feature.landing.forgot.ForgotPasswordFragment
import com.melleto.contributor.ui.feature.landing.forgot.ForgotPasswordSuccessFragment
import com.melleto.contributor.ui.feature.landing.signin.SignInFragment
import com.melleto.contributor.ui.feature.landing.signup.SignUpFragment
import com.melleto.contributor.utils.AppPreferences

class LandingActivity : BaseActivity() {

    override val activity: LandingActivity
        get() = this

    override fun getContainerResId(): Int =
        R.id.landingContainer

    override fun getLayoutResId(): Int =
        R.layout.activity_landing

    override fun getScreenName(): String? =
        null

    companion object {
        const val EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE = "EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE"
    }

    /**
     * Stays 0 until a show* call sets a flow, so back press uses the default handling while only
     * the landing screen, or nothing, is shown.
     */
    private var navigationType = 0

    /**
     * These values are compared in onBackPressed and passed to SignUpFragment. LandingFragment
     * keeps its own SIGN_UP with the same 100, so the two must stay equal.
     */
    private enum class NavigationFlow(val type: Int) {
        SIGN_UP(100),
        AUTH(200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeStartScreen()
    }

    private fun routeStartScreen() {
        // A missing extra reads as null and takes the else branch. Only "LOGOUT" skips the
        // onboarding check and opens sign-in directly.
        when (intent.getStringExtra(EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE)) {
            "LOGOUT" -> showSignIn()
            else -> {
                when (AppPreferences.getSharedPreferences().getBoolean("has_onboarding_completed", false)) {
                    // When onboarding is not completed, nothing is added here and the container
                    // stays empty.
                    false -> Unit
                    true -> showLanding()
                }
            }
        }
    }

    override fun onBackPressed() {
        when (navigationType) {
            NavigationFlow.SIGN_UP.type -> {
                popSignUpBackStack()
            }
            NavigationFlow.AUTH.type -> {
                popAuthBackStack()
            }
            else -> super.onBackPressed()
        }
    }

    private fun popSignUpBackStack() {
        // last() throws on an empty list. navigationType only becomes nonzero once a show* call
        // has placed a fragment in the container.
        val lastFragmentName = supportFragmentManager.fragments.last().tag

        when (lastFragmentName) {
            SignUpFragment::class.java.simpleName -> {
                // This name is built the same way as the tag in showSignUp when LandingFragment is
                // the caller. A change to either side must be mirrored, or the pop finds no
                // matching entry.
                supportFragmentManager.popBackStack(
                    LandingFragment::class.java.simpleName + "_" + SignUpFragment::class.java.simpleName + "_TAG",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            SignInFragment::class.java.simpleName -> {
                super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    private fun popAuthBackStack() {
        val lastFragmentName = supportFragmentManager.fragments.last().tag

        when (lastFragmentName) {
            SignUpFragment::class.java.simpleName -> {
                supportFragmentManager.popBackStack(
                    SignInFragment::class.java.simpleName + "_" + SignUpFragment::class.java.simpleName + "_TAG",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            ForgotPasswordFragment::class.java.simpleName -> {
                supportFragmentManager.popBackStack(
                    SignInFragment::class.java.simpleName + "_" + ForgotPasswordFragment::class.java.simpleName + "_TAG",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            ForgotPasswordSuccessFragment::class.java.simpleName -> {
                // The success entry is popped first, then the forgot-password entry.
                // popBackStackImmediate runs the pending pop before its own, so back from the
                // success screen returns to sign-in rather than the form.
                supportFragmentManager.popBackStack(
                    ForgotPasswordFragment::class.java.simpleName + "_" + ForgotPasswordSuccessFragment::class.java.simpleName + "_TAG",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                supportFragmentManager.popBackStackImmediate(
                    SignInFragment::class.java.simpleName + "_" + ForgotPasswordFragment::class.java.simpleName + "_TAG",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            SignInFragment::class.java.simpleName -> {
                super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /*========================================================================*
     *|  ForgotPassword                                                      |
     *========================================================================*/
    internal fun showForgotPassword() {
        navigationType = NavigationFlow.AUTH.type
        // This tag is the name popAuthBackStack pops when ForgotPasswordFragment is on top.
        replaceFragment(
            fragment = ForgotPasswordFragment(),
            tag = SignInFragment::class.java.simpleName + "_" + ForgotPasswordFragment::class.java.simpleName + "_TAG",
            containerId = R.id.landingContainer,
            addToBackStack = true,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right
        )
    }

    /*========================================================================*
     *|  ForgotPasswordSuccess                                               |
     *========================================================================*/
    internal fun showForgotPasswordSuccess() {
        navigationType = NavigationFlow.AUTH.type
        // This tag is the name popped first from the success screen and must match the
        // ForgotPasswordSuccess branch.
        replaceFragment(
            fragment = ForgotPasswordSuccessFragment(),
            tag = ForgotPasswordFragment::class.java.simpleName + "_" + ForgotPasswordSuccessFragment::class.java.simpleName + "_TAG",
            containerId = R.id.landingContainer,
            addToBackStack = true,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right
        )
    }

    /*========================================================================*
     *|  SignIn                                                              |
     *========================================================================*/
    internal fun showSignIn() {
        navigationType = NavigationFlow.AUTH.type
        replaceFragment(
            fragment = SignInFragment(),
            tag = LandingFragment::class.java.simpleName + "_" + SignInFragment::class.java.simpleName + "_TAG",
            containerId = R.id.landingContainer,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right
        )
    }

    /*========================================================================*
     *|  SignUp                                                              |
     *========================================================================*/
    internal fun showSignUp(currentFragment: Fragment, type: Int) {
        // type must be one of the NavigationFlow values, or onBackPressed skips the custom pops.
        // It is also passed as an Int in the fragment's arguments under the same key the intent
        // extra uses.
        navigationType = type
        val customBundle = Bundle().apply {
            putInt(EXTRA_ARGUMENTS_NAVIGATION_FLOW_TYPE, navigationType)
        }
        // The tag prefix comes from the caller's class. From the landing screen it gives
        // "LandingFragment_SignUpFragment_TAG", and from sign-in it gives
        // "SignInFragment_SignUpFragment_TAG", the two names the back handlers pop.
        replaceFragment(
            fragment = SignUpFragment().apply {
                arguments = customBundle
            },
            tag = currentFragment.javaClass.simpleName + "_" + SignUpFragment::class.java.simpleName + "_TAG",
            containerId = R.id.landingContainer,
            addToBackStack = true,
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right
        )
    }

    /*========================================================================*
     *|  LandingFragment                                                     |
     *========================================================================*/
    private fun showLanding() {
        // navigationType is left at 0 here, so back press from this screen goes to the default
        // handling.
        addFragment(
            LandingFragment(),
            LandingFragment::class.java.simpleName,
            R.id.landingContainer
        )
    }
}
