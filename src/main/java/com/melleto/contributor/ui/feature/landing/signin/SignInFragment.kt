/*
 * Runs the sign-in screen: it styles its views in the onboarding community's colors, builds a
 * login request from the entered email, password and Firebase instance token, and hands it to the
 * presenter. SignInView callbacks feed results back: showMessage, showValidationErrors,
 * setSignInButtonEnabled and registerUsageMonitor. registerUsageMonitor either navigates at once
 * or registers with the usage monitor SDK. In that case navigation waits for a local broadcast,
 * caught by a receiver that is registered only between onResume and onPause. The primaryColor
 * field is shared state: applyBranding writes it and showMessage reads it, so snackbars use the
 * default color until branding has run.
 */
package com.melleto.contributor.ui.feature.landing.signin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.appsflyer.AppsFlyerLib
import com.google.firebase.iid.FirebaseInstanceId
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.ext.applyImageColor
import com.melleto.contributor.ext.getBooleanFlag
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.launchActivity
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.logEvent
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.landing.LandingActivity
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import com.melleto.contributor.utils.ColorUtils2
import com.quavatix.usagemonitor.android.UMSDK
import com.rengwuxian.materialedittext.MaterialEditText
import top.defaults.drawabletoolbox.DrawableBuilder
import kotlinx.android.synthetic.main.fragment_sign_in.*
import logging.Logger

class SignInFragment : BaseFragment(), SignInView, ButtonEnableTextWatcher.EmailValidationListener {
  
  override fun getScreenName(): String = "LOGIN"
  
  /**
   * Assigned in onActivityCreated; reading it before then throws
   * UninitializedPropertyAccessException.
   */
  override lateinit var presenter: SignInPresenter
  override fun getLayoutId(): Int = R.layout.fragment_sign_in

  /**
   * Both views share one listener, which picks its action by view id.
   */
  override fun bindClickListeners() {
    tvForgotPassword.setOnClickListener(clickListener)
    btnSignIn.setOnClickListener(clickListener)
  }

  override fun setSignInButtonEnabled(buttonEnable: Boolean) {
    btnSignIn.setEnabledState(buttonEnable)
  }

  /**
   * Only the presence of the "email" key matters; its Int value is ignored and the invalid-email
   * string is always shown.
   */
  override fun showValidationErrors(validationHash: HashMap<String, Int>) {
    if (validationHash.containsKey("email")) {
      etSignInEmail.apply {
        requestFocus()
        error = getString(R.string.error_email_address_invalid)
      }
    }
  }

  override fun clearViews() {
  }

  override fun showMessage(operationResult: Int) {
    view?.run {
      showSnackbar(getString(operationResult), color = primaryColor)
    }
  }

  /**
   * Must stay a string that Color.parseColor accepts, because applyBranding parses whatever it
   * holds and throws IllegalArgumentException otherwise.
   */
  var primaryColor = "#5D38FA"

  /**
   * Only direct children of viewGroup are visited, with no recursion into nested groups. The
   * branch order in when matters: Button and MaterialEditText are both TextView subclasses, so
   * placing the TextView branch first would catch them and skip their styling.
   */
  private fun applyBranding(viewGroup: ViewGroup) {
    val community = (activity as BaseActivity).getOnboardingCommunity()
    primaryColor = community.colorProperties.primary
    val primary = Color.parseColor(primaryColor)
    for (i in 0 until viewGroup.childCount) {
      val view = viewGroup.getChildAt(i)
      when (view) {
        is ImageView -> {
          (activity as BaseActivity).applyImageColor(view, community)
        }
        is MaterialEditText -> {
          view.setPrimaryColor(primary)
          view.setFloatingLabelTextColor(primary)
        }
        is Button -> {

          // The button background becomes a rectangle with a 5dp corner radius, filled with the
          // primary color, with a ripple and a stroke from ColorUtils2.blend(primary, 0.2).
          val shapeDrawable = DrawableBuilder().rectangle()
          view.background = shapeDrawable
              .cornerRadius(5.dpToPx(activity as BaseActivity))
              .solidColor(primary)
              .ripple()
              .strokeColor(ColorUtils2.blend(primary, 0.2))
              .build()
        }
        is TextView -> {
          Logger.d("View $view")
          // Only these two ids get styled; any other TextView is just logged.
          when(view.id){
            R.id.tvForgotPassword -> {
              view.setTextColor(primary)
            }
            R.id.tvCreateNewAccount -> {
              // Turns the create-account label into a clickable span in the primary color; a tap
              // asks LandingActivity to show sign-up.
              view.setClickableSpans(getString(R.string.label_create_an_account) to View.OnClickListener {
                (activity as LandingActivity).showSignUp(SignInFragment(), 200)
              }, linkColor = primary)
            }
          }
        }
      }
    }
  }

  /**
   * Lazy, so onResume and onPause use the same instance; LocalBroadcastManager unregisters by
   * receiver identity.
   */
  private val mRMRegistrationBroadcastListener by lazy {
    object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        // The !! throws if a null intent is delivered.
        val action = intent!!.action
        if (action != null) {
          Logger.d("Reality Mine Intent $intent")
          when (action) {
            "ACTION_REGISTRATION_SUCCEEDED" -> {
              // With that flag set, the SDK is prepared for onboarding before navigation. The
              // broadcast is acknowledged only after navigateAfterSignIn returns.
              if (AppPreferences.getSharedPreferences().getBoolean("onboarding_completed_reality_mine", false)) {
                UMSDK.prepareForOnboarding()
              }
              navigateAfterSignIn()
              UMSDK.acknowledgeBroadcast(intent)

            }

            "ACTION_REGISTRATION_FAILED" -> {
              // Logs 3 when the intent carries no failure-reason extra.
              Logger.d("Reality Mine Registration Failure ${intent.getIntExtra(
                  "EXTRA_REGISTRATION_FAILURE_REASON", 3)}")
              // On failure the presenter handles it and no navigation happens.
              presenter.onRegistrationFailed()
              UMSDK.acknowledgeBroadcast(intent)
            }
          }
        }
      }
    }
  }

  private val clickListener by lazy {
    object : DebouncedClickListener() {
      override fun onClick(v: View) {
        when (v.id) {
          R.id.tvForgotPassword -> {
            (activity as LandingActivity).showForgotPassword()
          }
          R.id.btnSignIn -> {
            (activity as AppCompatActivity).hideKeyboard()
            // Login waits for the asynchronous Firebase instance ID task. If the task does not
            // succeed, nothing further happens: no request and no message.
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {task ->
              if(task.isSuccessful){
                var loginRequest : LoginRequest ? = null
                task.result?.let { result->
                  result.token?.let {
                    // The same token is passed to AppsFlyer as its uninstall token before the
                    // request is built.
                    AppsFlyerLib.getInstance().updateServerUninstallToken(context, it)
                    // The email is trimmed but the password is sent exactly as typed; "android" is
                    // the fixed platform value.
                    loginRequest = LoginRequest(
                        etSignInEmail?.text.toString().trim(),
                        etSignInPassword?.text.toString(),
                        it,
                        "android"
                    )

                  }

                }
                // loginRequest is set only when the task result carried a token; the !! depends on
                // that.
                presenter.login(loginRequest!!, (activity as BaseActivity).appsFlyerUid)
              }
            }

          }
        }
      }
    }
  }

  /**
   * Three outcomes: a preregistered panelist with a stored email is registered with the SDK, and
   * navigation then follows the success broadcast. A preregistered panelist with a blank email
   * gets neither registration nor navigation. Everyone else navigates at once.
   */
  override fun registerUsageMonitor() {
    val preprovisionedQuavaTixPanelist = AppPreferences.getSharedPreferences().getBoolean(
        "is_quavatix_panelist_preregistered", false)
    if (preprovisionedQuavaTixPanelist) {

      val panelistEmail = AppPreferences.getSharedPreferences().getString(
          "data_usage_collection_preregistration_email", "")!!
      if (panelistEmail.isNotBlank()) {
        val registrationEmail = AppPreferences.getSharedPreferences().getString(
            "data_usage_collection_preregistration_email", "")!!
        // The result comes back as ACTION_REGISTRATION_SUCCEEDED or ACTION_REGISTRATION_FAILED,
        // handled by mRMRegistrationBroadcastListener.
        UMSDK.register(registrationEmail, null)
      }
    } else {
      navigateAfterSignIn()
    }
  }

  /**
   * Logs "af_login", then launches a screen only when a stored "access" token is non-empty. With
   * an empty or missing token nothing is launched, but the loader is still hidden.
   */
  private fun navigateAfterSignIn() {
    context?.logEvent("af_login")
    val accessToken = AppPreferences.getSharedPreferences().getString("access", "")

    if (!accessToken.isNullOrEmpty()) {
      // The first matching branch wins. Example: has_validated_email true and
      // has_decided_notifications false fails the first check and opens NotificationActivity. Both
      // false opens EmailVerificationActivity. The last condition is always true when reached.
      when {
        AppPreferences.getSharedPreferences().getBoolean("has_validated_email", false)
            && AppPreferences.getSharedPreferences().getBoolean("has_decided_notifications", false) -> {
          (activity as LandingActivity).finish()
          val intent = (activity as LandingActivity).intent
          // In each branch the first lambda launches with no extras. The second copies the three
          // invite extras from the landing intent, and it throws if that intent has no extras
          // bundle or if the slug data is not a JoinCommunity.
          ifElse(intent.getBooleanFlag("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"), {
            (activity as LandingActivity).launchActivity<HomeActivity>()
          }, {
            (activity as LandingActivity).launchActivity<HomeActivity> {
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", (activity as LandingActivity).intent.extras!!.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"))
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", (activity as LandingActivity).intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", (activity as LandingActivity).intent.extras!!.getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity)
            }


          })
        }
        // Reached when the email is validated but the notification choice has not been made.
        AppPreferences.getSharedPreferences().getBoolean("has_validated_email", false) -> {
          (activity as LandingActivity).finish()
          val intent = (activity as LandingActivity).intent
          ifElse(intent.getBooleanFlag("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"), {
            (activity as LandingActivity).launchActivity<NotificationActivity>()
          }, {
            (activity as LandingActivity).launchActivity<NotificationActivity> {
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", (activity as LandingActivity).intent.extras!!.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"))
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", (activity as LandingActivity).intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", (activity as LandingActivity).intent.extras!!.getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity)
            }

          })

        }
        // Reached whenever the email is not validated.
        !AppPreferences.getSharedPreferences().getBoolean("has_validated_email", false) -> {

          (activity as LandingActivity).finish()
          val intent = (activity as LandingActivity).intent
          ifElse(intent.getBooleanFlag("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"), {
            (activity as LandingActivity).launchActivity<EmailVerificationActivity>()
          }, {
            (activity as LandingActivity).launchActivity<EmailVerificationActivity> {
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", (activity as LandingActivity).intent.extras!!.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"))
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", (activity as LandingActivity).intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
              putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", (activity as LandingActivity).intent.extras!!.getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity)
            }
          })

        }
      }
    }

    // Runs on every path, including the empty-token case.
    hideLoader()
  }

  /**
   * Builds the presenter with this fragment as its view and AppComponent repositories; the auth
   * repository is supplied for two parameters.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    presenter = SignInPresenterImpl(
        this,
      scopeContext,
        AppComponent.provideAuthRepository(activity as BaseActivity),
        AppComponent.provideAuthRepository(activity as BaseActivity),
        AppComponent.provideAttributeRepository(
            activity as BaseActivity),
        AppComponent.provideProfileRepository(activity as BaseActivity),
        )
  }

  /**
   * Registers for the registration result broadcasts of the usage monitor SDK
   */
  private fun registerRegistrationReceiver() {
    val intentFilter = IntentFilter()
    intentFilter.apply {
      addAction("ACTION_REGISTRATION_SUCCEEDED")
      addAction("ACTION_REGISTRATION_FAILED")
    }

    // The resend request comes after registration, so any broadcast the SDK sends again finds a
    // receiver.
    LocalBroadcastManager.getInstance(activity as BaseActivity)
        .registerReceiver(mRMRegistrationBroadcastListener, intentFilter)
    UMSDK.resendUnacknowledgedBroadcasts()
  }

  /**
   * Tied to onPause below, so SDK broadcasts are handled only while the fragment is resumed.
   */
  override fun onResume() {
    super.onResume()
    registerRegistrationReceiver()
  }

  override fun onPause() {
    super.onPause()
    //Unregister the registration receiver
    LocalBroadcastManager.getInstance(activity as BaseActivity)
        .unregisterReceiver(mRMRegistrationBroadcastListener)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)


    // Called once per container because applyBranding does not descend into nested groups.
    applyBranding(view.findViewById(R.id.rlSignInContainer))
    applyBranding(view.findViewById(R.id.rlPassword))

    setupPasswordToggle()

    setupFieldWatchers()
  }

  /**
   * Toggles the password field between hidden and visible text
   */
  private fun setupPasswordToggle() {
    // The current state is read from the label text: a label equal to action_show means the
    // password is hidden.
    show_password.setOnClickListener {

      if (show_password.text == getString(
              R.string.action_show)) {
        show_password.text = getString(
            R.string.action_hide)
        etSignInPassword.apply {
          transformationMethod = HideReturnsTransformationMethod.getInstance()
          // Puts the cursor back at the end of the text after the transformation method changes.
          setSelection(text.length)
        }
      } else {
        show_password.text = getString(
            R.string.action_show)
        etSignInPassword.apply {
          transformationMethod = PasswordTransformationMethod.getInstance()
          setSelection(text.length)
        }
      }

    }
  }

  /**
   * Setup the text watcher here
   */
  private fun setupFieldWatchers() {
    // One watcher is shared by both fields, and this fragment is passed as its
    // EmailValidationListener.
    val listOfEditTexts = listOf(
        etSignInEmail,
        etSignInPassword)
    val buttonEnableTextWatcher = ButtonEnableTextWatcher(listOfEditTexts, this)

    listOfEditTexts.forEach {
      it.addTextChangedListener(buttonEnableTextWatcher)
    }
  }

}
