/*
 * Runs the intro screen, turning an incoming launch into a route to the next screen. onResume
 * shows a loading look and then resolves the launch through a Firebase dynamic-link lookup or
 * AppsFlyer attribution; link handlers record an invite type and its data and pass them to the
 * presenter. The presenter answers through the IntroView callbacks: it themes the screen, starts
 * the splash progress fade, plays the invite transition or asks for navigation. When the fade
 * ends, routeAfterSplash picks the default community, the get-started button or presenter routing.
 * navigateToScreen then starts the next activity with extras built from the shared invite fields.
 * onCreate must build the presenter and the URI listener before onResume's link handling uses
 * them.
 */
package com.melleto.contributor.ui.feature.landing.intro

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.OnBoardingTemplate
import com.melleto.contributor.ext.fileExtension
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.resetFragments
import com.melleto.contributor.ext.runDelayed
import com.melleto.contributor.ext.toJson
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.trackClick
import com.melleto.contributor.ext.whenTrue
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.landing.LandingActivity
import com.melleto.contributor.ui.feature.landing.email_verification.EmailVerificationActivity
import com.melleto.contributor.ui.feature.landing.notification.NotificationActivity
import com.melleto.contributor.ui.feature.landing.onboarding.OnBoardingActivity
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import logging.Logger
import top.defaults.drawabletoolbox.DrawableBuilder
import java.io.File

class IntroActivity : AppCompatActivity(), IntroView, CoroutineScope {

    /**
     * Parent job of coroutineContext; cancelling it in onDestroy cancels any coroutine started in
     * this context, which is also the context handed to the presenter.
     */
    private val job = Job()

    /**
     * Adds the main dispatcher to the job, so coroutines launched from this scope resume on the UI
     * thread and may touch views.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Set in onCreate. Every link handler and callback below reaches it, so none of them may run
     * before onCreate, or the lateinit access throws.
     */
    lateinit var presenter: IntroPresenter

    // * Animation vars
    private val translationProperty = "translationX"
    private val alphaProperty = "alpha"
    /**
     * Delay in milliseconds before the progress bar starts fading. With the 1000 ms fade,
     * routeAfterSplash runs about 4 s after playProgressAnimation starts.
     */
    private val splashDelay = 3000L
    private val shortDuration = 1000L
    private val animationDuration = 1500L
    /**
     * Also used as the translationX end value, 0, at which the button comes to rest.
     */
    private var hiddenAlpha = 0f
    private val visibleAlpha = 1f

    // * Intent params
    private var community: Community? = null
    /**
     * Set by the invite handlers. buildInviteExtras attaches invite data only while it is true,
     * and routeAfterSplash branches on it.
     */
    private var isInviteFlow = false
    /**
     * Replaced by the community_slug query parameter of a community link, then passed to the
     * presenter and into the COMMUNITY extras.
     */
    private var defaultCommunitySlug: String = "msr-community"
    private var firebaseInviteCode: String? = null
    private var joinCommunityRequest: JoinCommunity? = null
    private var appsFlyerJoinUrl: String? = null
    /**
     * Starts as DEFAULT; link handlers change it to DEEP_LINK_URL, COMMUNITY,
     * FIREBASE_USER_APP_INVITE or APPSFLYER_USER_APP_INVITE. The value goes to the presenter and
     * selects the extras in buildInviteExtras.
     */
    private var inviteType = "DEFAULT"
    /**
     * Filled by onOnBoardingTemplateLoaded and, when set, attached to the extras of every
     * navigation.
     */
    private var onBoardingTemplate: OnBoardingTemplate? = null

    // * Animators
    private var getStartedAnimator: AnimatorSet? = AnimatorSet()
    /**
     * Non-null, unlike the other two animators, so onResume and onStop use it without null checks.
     * playProgressAnimation replaces it on each run.
     */
    private var progressAnimator = AnimatorSet()
    private var inviteAnimator: AnimatorSet? = AnimatorSet()

    // * Flags
    private var isDynamicLinkRequested = false
    /**
     * Set when a Firebase dynamic-link lookup starts and cleared only in onInviteCommunityReady.
     * While it is set, onResume starts no further lookup.
     */
    private var isPendingDeepLink = false
    /**
     * Carries URIs from the Firebase callbacks to handleIncomingUri. It is assigned in onCreate,
     * so lookups started later find it set.
     */
    private var screenIntentListener: ScreenIntentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // * Analytics
        AnalyticsManager.get(this).trackEvent(
            "VIEW_SCREEN", "SCREEN_NAME", "INTRO"
        )

        // The presenter receives this view and the coroutine context, and answers through the
        // IntroView callbacks implemented below.
        presenter = IntroPresenterImpl(
            this,
            coroutineContext,
            AppComponent.provideCommunityRepository(this),
            AppComponent.provideAuthRepository(this)
        )

        screenIntentListener = object : ScreenIntentListener {
            override fun onIntentReceived(screenIntentURI: Uri) {
                handleIncomingUri(screenIntentURI)
            }
        }

        // A stored id above 0 is registered with AppsFlyer as the customer id; the default -1
        // means no user has been stored.
        val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
        if (userId > 0) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId.toString())
        }
    }

    /**
     * Sorts a URI by scheme. Because matches needs the whole string to fit the pattern, only the
     * exact schemes http and https count as dynamic links; for example, httpx matches neither
     * branch. The app's own scheme from resources counts as a deep link, and any other or null
     * scheme is ignored.
     */
    private fun handleIncomingUri(uriToHandle: Uri) {

        Logger.info("$uriToHandle")
        val host: String? = uriToHandle.host
        val scheme: String? = uriToHandle.scheme

        if (scheme != null) {
            if (scheme.matches("^(http|https)".toRegex())) {
                Logger.debug("From Dynamic Link")
                host?.let { handleDynamicLink(it, uriToHandle) }
            } else if (scheme.matches("^${getString(R.string.deeplinkAppScheme)}".toRegex())) {
                Logger.debug("From Deep Link")
                // A deep link without a query is routed by its last path segment, or by an empty
                // string when there is none. A deep link with a query is treated as an AppsFlyer
                // link.
                if (uriToHandle.query.isNullOrBlank())
                    handleDeepLinkPath(uriToHandle.lastPathSegment ?: "") else {
                    routeDynamicLink(uriToHandle.toString(), "appsflyer")
                }
            }
        }
    }

    /**
     * Only email-validated and login lead anywhere, both to presenter.checkAuthAndRoute. Any other
     * segment still sets inviteType to DEEP_LINK_URL but triggers nothing.
     */
    private fun handleDeepLinkPath(urlSegment: String) {
        inviteType = "DEEP_LINK_URL"
        when (urlSegment) {
            "email-validated", "login" -> presenter.checkAuthAndRoute(inviteType)
        }
    }

    /**
     * Matches the host first against the app-link host from resources, then against the host of
     * the fixed contributor address, each as a whole-string regex. Both matches take the same
     * Firebase route; other hosts are dropped.
     */
    private fun handleDynamicLink(it: String, uri: Uri) {
        if (it.matches(getString(R.string.appLinkScheme).toRegex())) {
            Logger.debug("From Dynamic Link | Opened selecting Sample App")
            routeDynamicLink(uri.toString(), "firebase")
        } else if (it.matches("https://contributor.sample.example/".toUri().host!!.toRegex())) {
            Logger.debug("From Dynamic Link | Opened selecting Any Other App")
            routeDynamicLink(uri.toString(), "firebase")
        }
    }

    /**
     * Decides whether to start the presenter flow at once or wait for AppsFlyer conversion data. A
     * stored user_id of 0 or more starts the flow directly. The default -1 registers the listener,
     * which starts the flow from its success or failure callback.
     */
    private fun initAppsFlyerAttribution() {
        fun handleAppsFlyerExceptions() {
            AppsFlyerLib.getInstance().registerConversionListener(
                this,
                object : AppsFlyerConversionListener {

                    override fun onConversionDataSuccess(p0: MutableMap<String, Any>?) {
                        Logger.debug("onConversionDataSuccess ${p0.toJson()}")
                        // When the conversion map is null, this callback never calls
                        // presenter.startFlow.
                        p0?.toMap()?.let { map ->
                            AppUtils.generateAppsFlyerAppInviteParamsForFirstLaunch(map)

                            // A missing is_first_launch key falls back to false; the cast expects
                            // the value to be a Boolean.
                            val isFirstLaunch = (p0["is_first_launch"] ?: false) as Boolean

                            if (isFirstLaunch) {
                                val getLaunchUrl =
                                    AppPreferences.getSharedPreferences().getString("launch_url", "")
                                val onBoardingTemplate =
                                    getLaunchUrl?.let { Uri.parse(it).getQueryParameter("onboard_template") }
                                Logger.debug("isFirstLaunch $isFirstLaunch Onboarding Template $onBoardingTemplate")
                            } else {
                                // Later launches drop the stored launch_url, so its query
                                // parameters are not read again.
                                AppPreferences.remove("launch_url")
                            }
                            presenter.startFlow()
                        }
                    }

                    // A failure still starts the flow, so the screen does not stay in its loading
                    // state when attribution fails.
                    override fun onConversionDataFail(p0: String?) {
                        Logger.debug("onConversionDataFail $p0")
                        presenter.startFlow()
                    }

                    // These two callbacks only log; neither starts the flow.
                    override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {
                        Logger.debug("onAppOpenAttribution ${p0.toJson()}")
                    }

                    override fun onAttributionFailure(p0: String?) {
                        Logger.debug("onAttributionFailure $p0")
                    }
                }
            )
        }
        val getUserId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
        if (getUserId > -1) presenter.startFlow() else handleAppsFlyerExceptions()
    }

    /**
     * Asks Firebase for a pending dynamic link on the launch intent and hands the link to the
     * ScreenIntentListener. When there is no link, or the lookup fails, it hands over the intent's
     * own data instead; with no data, nothing is handled.
     */
    private fun fetchFirebaseDynamicLink() {
        isPendingDeepLink = true

        // Captures the intent at call time, so a later setIntent from onNewIntent does not change
        // which data these callbacks fall back to.
        val launchIntent = intent
        // The listeners are registered with this activity, so the Task API removes them when the
        // activity stops.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                if (pendingDynamicLinkData != null) {
                    val deepLink = pendingDynamicLinkData.link
                    Logger.debug("Deep Link : $deepLink")
                    deepLink?.let { screenIntentListener?.onIntentReceived(it) }
                } else {
                    launchIntent.data?.let {
                        screenIntentListener?.onIntentReceived(it)
                    }
                }
            }
            .addOnFailureListener(this) { e ->
                isDynamicLinkRequested = false
                launchIntent.data?.let {
                    screenIntentListener?.onIntentReceived(it)
                }
                Logger.error("getDynamicLink:onFailure $e")
            }
    }

    /**
     * Only the types firebase and appsflyer are routed; any other value is ignored.
     */
    private fun routeDynamicLink(urlSegment: String, dynamicLinkType: String) {

        if (dynamicLinkType == "firebase") {
            handleFirebaseLink(urlSegment)
        } else if (dynamicLinkType == "appsflyer") {
            handleAppsFlyerLink(urlSegment)
        }
    }

    /**
     * Acts only when the URI has query parameters and af_deeplink parses as true, ignoring case.
     * For example, af_deeplink=true with msr_invite_type=user reaches handleAppsFlyerInvite, while
     * signup or community leads nowhere.
     */
    private fun handleAppsFlyerLink(urlSegment: String) {
        val uri = Uri.parse(urlSegment)
        uri.queryParameterNames.let {
            if (!it.isNullOrEmpty()) {
                val isDeepLink = uri.getQueryParameter("af_deeplink")?.toBoolean()
                isDeepLink?.let { deeplink ->
                    if (deeplink) {
                        val paramMsrInviteType = uri.getQueryParameter("msr_invite_type")
                        when (paramMsrInviteType) {
                            "signup", "community" -> {
                                // * TODO -- Yet to Handle this
                            }
                            else -> handleAppsFlyerInvite(urlSegment)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the invite flow before extracting the join URL. If AppUtils returns null, the flag and
     * type stay set but the presenter is not called.
     */
    private fun handleAppsFlyerInvite(urlSegment: String) {
        isInviteFlow = true
        inviteType = "APPSFLYER_USER_APP_INVITE"
        appsFlyerJoinUrl = AppUtils.extractAppsFlyerAppInviteParams(urlSegment)
        appsFlyerJoinUrl?.let {
            presenter.handleInvite(it, inviteType)
        }
    }

    /**
     * Tests path segments in priority order: a c segment means a community link, otherwise an i
     * segment means an app invite. A link holding both takes the community branch; a path of
     * /c/abc, for example, runs handleCommunityLink.
     */
    private fun handleFirebaseLink(urlSegment: String) {
        if (Uri.parse(urlSegment).pathSegments.contains("c")) {
            handleCommunityLink(urlSegment)
        } else {
            if (Uri.parse(urlSegment).pathSegments.contains("i")) {
                handleFirebaseInvite(urlSegment)
            } else {
                if (Uri.parse(urlSegment).pathSegments.contains("community_slug") &&
                    Uri.parse(urlSegment).pathSegments.contains("code")
                ) {
                    // * TODO -- Yet to Handle this
                }
            }
        }
    }

    private fun handleCommunityLink(urlSegment: String) {
        isInviteFlow = true
        inviteType = "COMMUNITY"
        // A missing community_slug parameter becomes the text "null" through toString, and that
        // text is passed on as the slug.
        defaultCommunitySlug = Uri.parse(urlSegment).getQueryParameter("community_slug").toString()
        // The request holds the slug, the uid parameter (possibly null) and the full link. It
        // travels as a Parcelable in the COMMUNITY extras.
        joinCommunityRequest =
            JoinCommunity(defaultCommunitySlug, Uri.parse(urlSegment).getQueryParameter("uid"), urlSegment)
        presenter.handleInvite(defaultCommunitySlug, inviteType)
    }

    /**
     * A missing code parameter leaves firebaseInviteCode null and skips the presenter call, while
     * the flag and type remain set.
     */
    private fun handleFirebaseInvite(urlSegment: String) {
        isInviteFlow = true
        inviteType = "FIREBASE_USER_APP_INVITE"
        firebaseInviteCode = Uri.parse(urlSegment).getQueryParameter("code")
        firebaseInviteCode?.let {
            presenter.handleInvite(it, inviteType)
        }
    }

    /**
     * Presenter signal that begins the splash sequence: the progress fade and, after it,
     * routeAfterSplash.
     */
    override fun onReadyToStart() {
        playProgressAnimation()
    }

    override fun onSessionEnd() {}

    override fun bindGetStartedClick() {
        // If the layout has no such button, findViewById returns null and no listener is set.
        findViewById<Button>(ViewIds.btnGetStarted)?.setOnClickListener(getStartedClickListener)
    }

    override fun onRetryRequested() {}

    /**
     * The data argument is not used. The inviteType supplied by the presenter, not the field,
     * picks the extras.
     */
    override fun onNavigationRequested(data: Any, screenName: String, inviteType: String) {
        navigateToScreen(screenName, inviteType)
    }

    /**
     * Built on first use; the DebouncedClickListener receives 1000 as its argument.
     */
    private val getStartedClickListener: View.OnClickListener by lazy {
        object : DebouncedClickListener(1000) {
            override fun onClick(v: View) {
                if (v.id == R.id.btnGetStarted) {
                    trackClick("app_intro")
                    // Finishes this activity and the ones below it in the task before the
                    // presenter routes. navigateToScreen then starts the next screen in a new,
                    // cleared task.
                    finishAffinity()
                    presenter.checkAuthAndRoute(inviteType)
                }
            }
        }
    }

    /**
     * Finishes this activity, then starts the screen named by nextScreen with extras chosen by b,
     * in a new task that replaces the current one. An unknown name only finishes the activity.
     */
    private fun navigateToScreen(nextScreen: String, b: String) {
        finish()
        when (nextScreen) {
            "EMAIL_VERIFICATION" -> {
                val emailVerification = Intent(this, EmailVerificationActivity::class.java)
                emailVerification.putExtras(buildInviteExtras(b))
                emailVerification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(emailVerification)
            }

            "ON_BOARDING" -> {
                val onBoarding = Intent(this, OnBoardingActivity::class.java)
                onBoarding.putExtras(buildInviteExtras(b))
                onBoarding.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(onBoarding)
            }

            "HOME" -> {
                val home = Intent(this, HomeActivity::class.java)
                home.putExtras(buildInviteExtras(b))
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(home)
            }
            "LANDING" -> {
                val home = Intent(this, LandingActivity::class.java)
                home.putExtras(buildInviteExtras(b))
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(home)
            }
            "DECIDE_NOTIFICATIONS" -> {
                val notification = Intent(this, NotificationActivity::class.java)
                notification.putExtras(buildInviteExtras(b))
                notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(notification)
            }
            else -> {}
        }
    }

    override fun onMessageReceived(content: String) {}

    /**
     * Invite extras are added only during an invite flow, and only for the three listed types;
     * DEFAULT and DEEP_LINK_URL add none. For COMMUNITY the bundle holds the type, a true join
     * flag, the slug and the JoinCommunity request.
     */
    private fun buildInviteExtras(b: String): Bundle {
        val bundle = Bundle()
        if (isInviteFlow) {
            when (b) {
                "FIREBASE_USER_APP_INVITE" -> {
                    bundle.putString("EXTRA_ARGUMENTS_BUNDLE_TYPE", "FIREBASE_USER_APP_INVITE")
                    bundle.putString("EXTRA_ARGUMENTS_INVITE_CODE", firebaseInviteCode)
                }

                "COMMUNITY" -> {
                    bundle.putString("EXTRA_ARGUMENTS_BUNDLE_TYPE", "COMMUNITY")
                    bundle.putBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", true)
                    bundle.putString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG", defaultCommunitySlug)
                    bundle.putParcelable("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA", joinCommunityRequest)
                }

                "APPSFLYER_USER_APP_INVITE" -> {
                    bundle.putString("EXTRA_ARGUMENTS_BUNDLE_TYPE", "APPSFLYER_USER_APP_INVITE")
                    bundle.putString("EXTRA_ARGUMENTS_JOIN_URL", appsFlyerJoinUrl)
                }
            }
        }

        // The onboarding template is attached in every flow whenever the presenter has supplied
        // one.
        onBoardingTemplate?.let {
            bundle.putParcelable("EXTRA_ARGUMENTS_DATA", it)
        }

        return bundle
    }

    /**
     * A local community is themed with the flag false and an invited one with true; the flag picks
     * which logo lambda applyCommunityTheme passes first.
     */
    override fun onLocalCommunityLoaded(localNonMeasureCommunity: Community) {
        applyCommunityTheme(localNonMeasureCommunity, false)
    }

    override fun onCommunityLoaded(community: Community) {
        // Only stores the community; onStop reads its slug to decide which animators to pause.
        this.community = community
    }

    override fun onInviteCommunityReady(community: Community) {
        // Clears the pending-link flag so a later onResume may look up links again, then plays the
        // invite transition.
        this.isPendingDeepLink = false
        playInviteAnimation(community)
    }

    override fun onInvitedCommunityLoaded(invitedCommunity: Community) {
        applyCommunityTheme(invitedCommunity, true)
    }

    override fun onOnBoardingTemplateLoaded(onBoardingTemplate: OnBoardingTemplate) {
        this.onBoardingTemplate = onBoardingTemplate
    }

    /**
     * The message resource is never shown: the progress bar is hidden and finishAffinity runs
     * through runDelayed.
     */
    override fun onFatalErrorResource(messageResource: Int) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        runDelayed {
            finishAffinity()
        }
    }

    /**
     * As with the resource variant, the message text is not displayed.
     */
    override fun onFatalError(message: String) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        runDelayed {
            finishAffinity()
        }
    }

    /**
     * Recolours the button, logo and footer text from the community's colour and image properties.
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
     * colour property used here must be a valid colour string.
     */
    private fun applyCommunityTheme(community: Community, isCommunityDownloadedFromRemote: Boolean) {
        val introBackgroundColor = Color.parseColor(community.colorProperties.introScreenBackground)

        with(findViewById<Button>(ViewIds.btnGetStarted)) {
            setTextColor(Color.parseColor(community.colorProperties.introScreenButtonText))
            // Draws a 5 dp rounded rectangle in the button colour with a ripple; its stroke is the
            // intro background blended by 0.2 through ColorUtils2.
            background = DrawableBuilder().rectangle()
                .cornerRadius(5.dpToPx(this@IntroActivity))
                .solidColor(Color.parseColor(community.colorProperties.introScreenButton))
                .ripple()
                .strokeColor(ColorUtils2.blend(introBackgroundColor, 0.2)).build()
        }

        // Resolves a logo bundled with the app: the URI's host is the resource type and its last
        // segment the resource name. A host of drawable with last segment logo_a, for example,
        // looks up that drawable in this package; getIdentifier returns 0 when nothing matches.
        val showBundledLogo = {
            findViewById<ImageView>(ViewIds.ivCommunitySlug).setImageResource(
                resources.getIdentifier(
                    Uri.parse(community.imageProperties.logoIntroScreen).lastPathSegment,
                    Uri.parse(community.imageProperties.logoIntroScreen).host,
                    packageName
                )
            )
            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        }

        // Loads a logo file stored under the IMG directory, named from the community slug and the
        // logo URL's file extension. For slug broccoli and extension png, the file is
        // broccoli_LOGO_INTRO_SCREEN.png. The URL needs a last path segment, or !! throws.
        val showDownloadedLogo = {
            val logoUrl = community.imageProperties.logoIntroScreen.toUri()
            val fileExtension = logoUrl.lastPathSegment!!.fileExtension()
            findViewById<ImageView>(ViewIds.ivCommunitySlug).setImageURI(
                Uri.fromFile(
                    File(
                        AppUtils.getFileDirectory("IMG"),
                        "${community.slug}_LOGO_INTRO_SCREEN.$fileExtension"
                    )
                )
            )
            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
        }

        // The bundled-logo lambda shows the progress bar and the downloaded-logo lambda hides it,
        // so this choice also decides whether the loading indicator stays on screen.
        isCommunityDownloadedFromRemote.ifElse(showBundledLogo, showDownloadedLogo)

        with(findViewById<TextView>(ViewIds.tvPoweredByCommunitySlug)) {
            setTextColor(Color.parseColor(community.colorProperties.introScreenText))
        }
    }

    /**
     * Resets the screen to the default intro look: the button is hidden and loses its community
     * background, the progress bar shows, the community slug layout is hidden, the default logo
     * shows, and the background and status bar take AppUtils.introScreenColor.
     */
    private fun showLoadingState() {
        findViewById<Button>(ViewIds.btnGetStarted).visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.btnGetStarted).background =
            ContextCompat.getDrawable(this, R.drawable.bg_ripple_button_transparent)
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.progressBar).alpha = visibleAlpha
        findViewById<LinearLayout>(ViewIds.llCommunitySlug).alpha = hiddenAlpha
        findViewById<ImageView>(ViewIds.ivMeasureCommunity).alpha = visibleAlpha
        findViewById<RelativeLayout>(ViewIds.rlActContainer).setBackgroundColor(Color.parseColor(AppUtils.introScreenColor))
        window.statusBarColor = Color.parseColor(AppUtils.introScreenColor)
        resetFragments()
    }

    /**
     * Used for the default community: hides the progress bar and fades and slides the button in.
     */
    private fun showGetStartedButton() {
        findViewById<Button>(ViewIds.btnGetStarted).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        playGetStartedAnimation()
        getStartedAnimator?.start()
    }

    /**
     * This ObjectAnimator has no target or property, so it works as a plain value animator; the
     * update listener copies each value to the alpha of every given view.
     */
    private fun createAlphaAnimator(views: Array<View>, fromValue: Float, toValue: Float): ValueAnimator {
        val alphaTransitionAnimator = ObjectAnimator.ofFloat(fromValue, toValue)
        alphaTransitionAnimator.addUpdateListener { animator ->
            views.forEach { it.alpha = animator.animatedValue as Float }
        }
        return alphaTransitionAnimator
    }

    // Animates the background of plain views, the tint of image views and the status bar colour of windows
    private fun createColorAnimator(views: Array<Any>, fromValue: Int, toValue: Int): ValueAnimator {
        val colorTransitionAnimator = ValueAnimator.ofObject(ArgbEvaluator(), fromValue, toValue)
        colorTransitionAnimator.addUpdateListener { animator ->
            views.forEach {
                // ImageView must be tested before View, because every ImageView is also a View; in
                // the other order, image views would get a background fill instead of a tint. A
                // Window is not a View, so it gets its status-bar colour.
                when (it) {
                    is ImageView -> it.setColorFilter(animator.animatedValue as Int, PorterDuff.Mode.SRC_ATOP)
                    is View -> it.setBackgroundColor(animator.animatedValue as Int)
                    is Window -> it.statusBarColor = animator.animatedValue as Int
                }
            }
        }
        return colorTransitionAnimator
    }

    /**
     * Fades the progress bar out over 1000 ms after the 3000 ms splash delay, and calls
     * routeAfterSplash when the fade ends. Each call replaces the field with a fresh AnimatorSet,
     * and onResume resumes whatever the field holds.
     */
    private fun playProgressAnimation() {
        progressAnimator = AnimatorSet()
        val progressAnimation = createAlphaAnimator(
            arrayOf<View>(findViewById<ProgressBar>(ViewIds.progressBar)),
            visibleAlpha,
            hiddenAlpha
        )

        progressAnimator.apply {
            duration = shortDuration
            play(progressAnimation)
            startDelay = splashDelay
            interpolator = FastOutSlowInInterpolator()
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    routeAfterSplash()
                }
            })
        }
    }

    /**
     * Over 1500 ms, cross-fades the container and status bar from the default intro colour to the
     * invited community's background. It also hides the default logo, reveals the community slug
     * layout and slides the button in.
     */
    private fun playInviteAnimation(invitedCommunity: Community) {
        inviteAnimator = AnimatorSet()
        val colorAnimation = createColorAnimator(
            arrayOf<Any>(findViewById<RelativeLayout>(ViewIds.rlActContainer), window),
            Color.parseColor(AppUtils.introScreenColor),
            Color.parseColor(invitedCommunity.colorProperties.introScreenBackground)
        )
        val ivAlphaAnimation =
            createAlphaAnimator(arrayOf<View>(findViewById<ImageView>(ViewIds.ivMeasureCommunity)), visibleAlpha, hiddenAlpha)
        val llAlphaAnimation =
            createAlphaAnimator(arrayOf<View>(findViewById<LinearLayout>(ViewIds.llCommunitySlug)), hiddenAlpha, visibleAlpha)

        val clProgressAlphaAnimation = ObjectAnimator.ofFloat(findViewById<Button>(ViewIds.btnGetStarted), alphaProperty, hiddenAlpha, visibleAlpha)
        // The button starts a quarter of its width to the right and ends at 0; a 400 px wide
        // button slides from 100 px. A width of 0, as before layout, gives no slide.
        val clProgressTransXAnimation = ObjectAnimator.ofFloat(
            findViewById<Button>(ViewIds.btnGetStarted),
            translationProperty,
            findViewById<Button>(ViewIds.btnGetStarted).width.toFloat() / 4,
            hiddenAlpha
        )
        // Setting duration on the set below applies 1500 ms to these two button animators as well,
        // because AnimatorSet.setDuration covers every child.
        inviteAnimator?.playTogether(clProgressAlphaAnimation, clProgressTransXAnimation)

        inviteAnimator?.apply {
            playTogether(colorAnimation, ivAlphaAnimation, llAlphaAnimation)
            duration = animationDuration
            interpolator = FastOutSlowInInterpolator()

            // The button is visible but unclickable while the transition runs and becomes
            // clickable only when it ends. A cancel leaves it unclickable.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    findViewById<Button>(ViewIds.btnGetStarted)?.isClickable = false
                    findViewById<Button>(ViewIds.btnGetStarted)?.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    findViewById<Button>(ViewIds.btnGetStarted)?.isClickable = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<Button>(ViewIds.btnGetStarted)?.isClickable = true
                }
            })
            start()
        }
    }

    /**
     * Over 1000 ms, fades the button in and slides it left by a quarter of its width. At the same
     * time, the default logo's tint moves from color_e2e2e2 to white.
     */
    private fun playGetStartedAnimation() {
        getStartedAnimator = AnimatorSet()
        val getStartedAlphaAnimation =
            ObjectAnimator.ofFloat(findViewById<Button>(ViewIds.btnGetStarted), alphaProperty, hiddenAlpha, visibleAlpha)
        val getStartedTransXAnimation = ObjectAnimator.ofFloat(
            findViewById<Button>(ViewIds.btnGetStarted),
            translationProperty,
            findViewById<Button>(ViewIds.btnGetStarted).width.toFloat() / 4,
            hiddenAlpha
        )

        val categoryColorAnimation = createColorAnimator(
            arrayOf<Any>(findViewById<ImageView>(ViewIds.ivMeasureCommunity)),
            ContextCompat.getColor(this, R.color.color_e2e2e2), Color.WHITE
        )

        // Blocks clicks for the length of the entrance and restores them at its end.
        getStartedAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                findViewById<Button>(ViewIds.btnGetStarted).isClickable = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                findViewById<Button>(ViewIds.btnGetStarted).isClickable = true
            }
        })

        getStartedAnimator?.apply {
            duration = shortDuration
            playTogether(getStartedAlphaAnimation, getStartedTransXAnimation)
            // play adds the colour animator with no ordering rule, so it starts together with the
            // two button animators.
            play(categoryColorAnimation)
            start()
        }
    }

    /**
     * Called when the splash progress fade ends. With no access token and has_onboarding_completed
     * false, openDefaultCommunity runs. With no token but the flag true, or with any token, the
     * presenter routes.
     */
    private fun routeAfterSplash() {
        isInviteFlow.ifElse({
            // Routes by the stored access token and the onboarding state
            if (
                AppPreferences.getSharedPreferences().getString(
                    "access",
                    ""
                ).isNullOrEmpty()
            ) {
                // Holds has_onboarding_completed, default false; false leads to the default
                // community.
                val hasNewUser =
                    AppPreferences.getSharedPreferences().getBoolean("has_onboarding_completed", false)
                if (!hasNewUser) {
                    openDefaultCommunity()
                } else presenter.checkAuthAndRoute(inviteType)
            } else presenter.checkAuthAndRoute(inviteType)
        }, {
            // App invites open the default community, other invites show the button
            if (inviteType == "FIREBASE_USER_APP_INVITE" ||
                inviteType == "APPSFLYER_USER_APP_INVITE"
            ) {
                openDefaultCommunity()
            } else {
                // Other invite types only reveal the button here; clicking it later routes through
                // the presenter with the stored inviteType.
                findViewById<Button>(ViewIds.btnGetStarted).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Only the slugs msr-community and broccoli are handled. The first shows the get-started
     * entrance, the second plays the invite transition with the default community, and any other
     * slug leaves the screen unchanged.
     */
    private fun openDefaultCommunity() {
        val defaultCommunity = AppUtils.defaultCommunity
        when (defaultCommunity.slug) {
            "msr-community" -> showGetStartedButton()
            "broccoli" -> onInviteCommunityReady(AppUtils.defaultCommunity)
        }
    }

    /**
     * Intents without data are ignored. An intent with data resets the screen and replaces the
     * activity's intent, so the onResume that follows reads the new data when handling links.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent?.data) {
            showLoadingState()
            setIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        (findViewById<Button>(ViewIds.btnGetStarted).visibility == View.INVISIBLE).ifElse({
            // Resumes the first animator that is both started and paused, checked in the order
            // progress, get-started, invite; if none qualifies, it only logs.
            if (progressAnimator.isStarted and progressAnimator.isPaused) {
                progressAnimator.resume()
            } else {
                if (getStartedAnimator?.isStarted == true && getStartedAnimator?.isPaused == true) {
                    getStartedAnimator?.resume()
                } else if (inviteAnimator?.isStarted == true && inviteAnimator?.isPaused == true) {
                    inviteAnimator?.resume()
                } else Logger.debug("No operation to be performed")
            }
        }, {
            // Resets to the loading look, then, depending on whether the intent carries data,
            // either looks up a Firebase dynamic link (skipped while one is pending) or starts
            // AppsFlyer attribution.
            showLoadingState()
            (intent.data == null).ifElse({
                if (!isPendingDeepLink) {
                    fetchFirebaseDynamicLink()
                }
            }, {
                initAppsFlyerAttribution()
            })
        })
    }

    /**
     * Pauses animators based on the stored community: the progress and get-started animators for
     * msr-community, the invite animator for any other slug. With no community loaded, or a null
     * slug, nothing is paused.
     */
    override fun onStop() {
        community?.let {
            it.slug?.let { slug ->
                if (slug == "msr-community") {
                    progressAnimator.pause()
                    getStartedAnimator?.pause()
                } else {
                    inviteAnimator?.pause()
                }
            }
        }

        // Removes the conversion listener on every stop; onResume may register it again when
        // attribution runs.
        AppsFlyerLib.getInstance().unregisterConversionListener()
        super.onStop()
    }

    /**
     * Cancels the scope's job once the activity is destroyed, unless it is already cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        (!job.isCancelled).whenTrue { job.cancel() }
    }

    /**
     * After the default back handling, finishAffinity also closes the activities below this one in
     * the same task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Its only implementation here, created in onCreate, forwards each URI to handleIncomingUri.
     */
    interface ScreenIntentListener {
        fun onIntentReceived(screenIntentURI: Uri)
    }
}
