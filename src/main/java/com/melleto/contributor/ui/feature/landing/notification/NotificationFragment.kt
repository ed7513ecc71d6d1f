/*
 * Asks the user whether to enable notifications, then sends the device's FCM token to the backend
 * and moves on to HomeActivity. When the view is created, the fragment tints its controls with the
 * onboarding community's primary colour, binds the texts passed in by NotificationActivity and
 * starts an asynchronous token fetch. Either button sends the cached token, or null if none has
 * arrived yet, through the presenter with an enabled flag. The presenter later calls
 * finishAndNavigateHome, which saves a skip choice before leaving. The presenter is created in
 * onActivityCreated, so clicks depend on it existing by then.
 */
package com.melleto.contributor.ui.feature.landing.notification

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.ext.getBooleanFlag
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.removeFrontActivities
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.trackEvent
import com.melleto.contributor.ext.withNetwork
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import kotlinx.android.synthetic.main.fragment_notification.*
import top.defaults.drawabletoolbox.DrawableBuilder

class NotificationFragment : BaseFragment(), NotificationView {
    override fun getLayoutId(): Int =
        R.layout.fragment_notification
    override fun getScreenName(): String =
        "SETUP_APP_NOTIFICATIONS"

    /**
     * Stays null until the Firebase instance-id task succeeds. A click before then, or after a
     * failed fetch, sends a null request to the presenter.
     */
    private var fcmToken: String? = null
    /**
     * Set only by the skip button and read in finishAndNavigateHome to decide whether to save the
     * skip preference.
     */
    private var skipNotifications = false

    /**
     * Lazily built so both buttons share one debounced listener, which limits repeated taps from
     * sending duplicate token updates.
     */
    private val clickListener by lazy {
        object : DebouncedClickListener() {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.btnStayNotified -> {
                        context?.trackEvent("notifications_enabled")
                        withNetwork({
                            // Passing true marks notifications as enabled. When offline, nothing
                            // is sent and a snackbar tinted with the community colour is shown
                            // instead.
                            presenter.updateToken(fcmToken?.let { UpdateTokenRequest(it, "android", "1.52.0.0") }, true)
                        }, {
                            this@NotificationFragment.view?.showSnackbar(getString(R.string.message_offline_network), color = primaryColor)
                        })
                    }
                    R.id.tvSkipForNow -> {
                        // Recorded before the network check, so the flag stays set even if the
                        // user is offline and nothing is sent.
                        setSkipRequested(true)
                        context?.trackEvent("notifications_disabled")
                        withNetwork({
                            presenter.updateToken(fcmToken?.let { UpdateTokenRequest(it, "android", "1.52.0.0") }, false)
                        }, {
                            this@NotificationFragment.view?.showSnackbar(getString(R.string.message_offline_network), color = primaryColor)
                        })
                    }
                }
            }
        }
    }

    override lateinit var presenter: NotificationPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the fragment's scopeContext and an auth repository taken from the hosting
        // BaseActivity.
        val presenterContext = scopeContext
        presenter = NotificationPresenterImpl(this, presenterContext, AppComponent.provideAuthRepository(activity as BaseActivity))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the direct children of this container are tinted. Views nested deeper keep their
        // layout styling.
        val linearLayout: LinearLayout = llNotificationContainer
        applyCommunityColors(linearLayout)
        bindArguments()
        fetchFcmToken()
    }

    /**
     * Replaced by the community's primary colour in applyCommunityColors and used to tint offline
     * snackbars.
     */
    private var primaryColor = "#5D38FA"

    private fun setSkipRequested(skipRequested: Boolean) {
        skipNotifications = skipRequested
    }

    private fun applyCommunityColors(viewGroup: ViewGroup) {
        val onboardingCommunity = (activity as BaseActivity).getOnboardingCommunity()
        primaryColor = onboardingCommunity.colorProperties.primary

        // Color.parseColor throws IllegalArgumentException if the community colour string is
        // malformed, which would fail onViewCreated.
        val parsedColor = Color.parseColor(onboardingCommunity.colorProperties.primary)

        (0 until viewGroup.childCount).forEach { i ->
            when (val child = viewGroup.getChildAt(i)) {
                is Button -> {
                    // The Button case must come before the TextView case because Button extends
                    // TextView. Buttons get a rounded, ripple-backed background filled with the
                    // community colour, and the ripple uses that colour blended by a factor of
                    // 0.2.
                    child.background = DrawableBuilder()
                            .rectangle()
                            .cornerRadius(5.dpToPx(activity as BaseActivity))
                            .solidColor(parsedColor)
                            .ripple()
                            .rippleColor(ColorUtils2.blend(parsedColor, 0.2))
                            .build()
                }
                is TextView -> {
                    // Among the plain TextViews, only the skip link is recoloured. Titles keep
                    // their layout colours.
                    if (child.id == R.id.tvSkipForNow) {
                        child.setTextColor(parsedColor)
                    }
                }
            }
        }
    }

    private fun fetchFcmToken() {
        // The result arrives asynchronously, so fcmToken may still be null when the user taps a
        // button.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { onTokenReceived(this, it) }
    }

    private fun onTokenReceived(fragment: NotificationFragment, it: Task<InstanceIdResult>) {
        with(fragment) {
            if (it.isSuccessful) {
                // A failed task leaves fcmToken unchanged, and AppsFlyer is updated only on
                // success.
                fcmToken = it.result?.token
                // Register the FCM token with AppsFlyer for uninstall tracking
                AppsFlyerLib.getInstance().updateServerUninstallToken(context, fcmToken)
            }
        }
    }

    private fun bindArguments() {
        arguments?.let {
            val title = it.getString("EXTRA_ARGUMENTS_TITLE")
            // An argument is applied only when it is non-empty, so a missing key keeps the
            // layout's default text.
            if (title.isNullOrEmpty().not()) {
                tvNotificationTitle.text = title
            }

            val subTitle = it.getString("EXTRA_ARGUMENTS_SUB_TITLE")
            if (subTitle.isNullOrEmpty().not()) {
                tvSubTitle.text = subTitle
            }

            val buttonText = it.getString("EXTRA_ARGUMENTS_BUTTON_TEXT")
            if (buttonText.isNullOrEmpty().not()) {
                btnStayNotified.text = buttonText
            }

            val skipText = it.getString("EXTRA_ARGUMENTS_SKIP_TEXT")
            if (skipText.isNullOrEmpty().not()) {
                tvSkipForNow.text = skipText
            }

            // Bundle.getInt returns 0 for a missing key, and a resource id of 0 clears the top
            // drawable instead of failing.
            val drawable = it.getInt("EXTRA_ARGUMENTS_DRAWABLE")
            tvNotificationTitle.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
        }
    }

    override fun setupClickListeners() {
        btnStayNotified.setOnClickListener(clickListener)
        tvSkipForNow.setOnClickListener(clickListener)
    }

    override fun finishAndNavigateHome() {
        // The preference is written only for a skip. Choosing to stay notified leaves any earlier
        // stored value untouched.
        if (skipNotifications) {
            AppPreferences.putValue(AppPreferences.getSharedPreferences(), "is_skip_notifications", true)
        }
        (activity as NotificationActivity).finish()
        (activity as NotificationActivity).intent.getBooleanFlag("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY").ifElse({
            (activity as NotificationActivity).removeFrontActivities<HomeActivity>()
        }, {
            (activity as NotificationActivity).removeFrontActivities<HomeActivity> {
                // One branch restarts HomeActivity with no extras. This branch copies the three
                // invite extras across, so it needs the intent to have extras and a non-null
                // JoinCommunity under the slug-data key, otherwise the !! or the cast throws.
                putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", (activity as NotificationActivity).intent.extras!!.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"))
                putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", (activity as NotificationActivity).intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
                putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", (activity as NotificationActivity).intent.extras!!.getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity)
            }
        }
        )
    }

    override fun initViews() {}
}
