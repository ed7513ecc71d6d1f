/*
 * Before showing anything, onCreate blocks the main thread while the user's community is read from
 * the local database on the IO dispatcher, and finishes the activity if that fails. On success it
 * sets the content view, tints the progress bar with the community's primary color and calls
 * onCommunityLoaded. The setContentView override checks the ViewFlipper and inserts the hidden
 * loading overlay. Locale changes are detected in onResume, and a process-wide stop makes the next
 * onResume call onForegrounded.
 */
package com.melleto.contributor.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.melleto.contributor.AppComponent
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.ext.prepareActivity
import com.melleto.contributor.helper.LocaleConfigHelper
import com.melleto.contributor.helper.LocaleManager
import com.melleto.contributor.production.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Base for all activities: loads the onboarding community before showing the screen,
 * adds the loading overlay, checks the flipper layout and tracks the screen view.
 */
abstract class BaseActivity : AbstractBaseActivity(), CoroutineScope,LifecycleObserver {
    /**
     * Set by the process-wide ON_STOP callback; the next onResume clears it and calls
     * onForegrounded.
     */
    private var wasInBackground = false
    lateinit var analytics: FirebaseAnalytics
    var loadingLayout:RelativeLayout? = null
    var progressBar:ProgressBar? = null
    var statusText:TextView? = null
    /**
     * Assigned only by a successful read in onCreate; otherwise getOnboardingCommunity throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onboardingCommunity:Community
    /**
     * Both must be true before setContentView runs in onCreate, or setupFlipper skips its checks.
     */
    var flipperEnabled = false
    var childCountChecked = false

    override fun isFlipperEnabled() = flipperEnabled
    override fun isChildCountChecked() = childCountChecked

    fun getOnboardingCommunity(): Community = onboardingCommunity

    /** This activity typed as the subclass it is (`self` in a SettingsActivity is a SettingsActivity). */
    val <T : BaseActivity> T.self: T get() = this

    /**
     * With MainActivity's container id of -1 (View.NO_ID) this lookup returns null.
     */
    fun findContainerView(): ViewGroup? {
        return findViewById(containerResId)
    }

    open fun onCommunityLoaded(onboardingCommunity: Community) {
    }

    /**
     * Applied right after super.finish so it replaces the default exit transition, including when
     * onCreate finishes on a failed read.
     */
    override fun finish() {
        super.finish()
        transitionBack()
    }

    /**
     * Throws only when a contentTag child exists without an errorTag child; other children are
     * ignored, so an error view alone, or neither tag, passes.
     */
    private fun validateFlipperChildren(viewFlipper: ViewFlipper){
        var isErrorViewPresent = false
        var isContentViewPresent = false
        viewFlipper.children.forEach {
            if(it.tag == "errorTag"){
                isErrorViewPresent=true
            }else if(it.tag == "contentTag"){
                isContentViewPresent=true
            }else{
                Logger.debug("No Implementation Required")
            }
        }
        if(isContentViewPresent && !isErrorViewPresent){
         throw IllegalStateException("${javaClass.simpleName} Parent view should  contain both error and content views ")
        }
    }

    fun setupFlipper(view: View){
        // Expects a ViewFlipper with id vfParent in view; the cast throws if none is found.
        if (isFlipperEnabled and isChildCountChecked) {
            (view.findViewById<View>(R.id.vfParent) as ViewFlipper).let { viewFlipper ->
                (viewFlipper.childCount == 2).ifElse(
                    { throw IllegalStateException("${javaClass.simpleName} Parent view should not contain more than two child ") },
                    {
                        validateFlipperChildren(viewFlipper)
                    })
            }
        }
    }

    private fun trackScreenView() {
        // A null screen name skips tracking.
        screenName?.let {
            AnalyticsManager.get(hostContext).trackEvent("VIEW_SCREEN", "SCREEN_NAME", it)
        }
    }

    val localeHelper: LocaleConfigHelper by lazy { ContributorApplication.instance.getHelper() }
    /**
     * Empty when AppsFlyer returns no UID.
     */
    val appsFlyerUid:String get() {return AppsFlyerLib.getInstance().getAppsFlyerUID(this).orEmpty()}


    /**
     * Called before super.onCreate so the new screen slides in from the right.
     */
    private fun transitionForward(){
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    private fun transitionBack(){
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right)
    }

    /**
     * For example, stored en and preferred fr triggers recreate; storing fr means later resumes of
     * this instance don't recreate again.
     */
    fun checkLocaleChanged() {
        val currentPrefLocaleCode =
            LocaleConfigHelper(this@BaseActivity).getPrefLocaleCode()
        if (oldPrefLocaleCode != currentPrefLocaleCode) {
            recreate()
            oldPrefLocaleCode = currentPrefLocaleCode
        }
    }


    override fun attachBaseContext(newBase: Context) {
        // Applied before super.attachBaseContext so the activity's resources use the preferred
        // locale; it also initializes oldPrefLocaleCode before onResume reads it.
        oldPrefLocaleCode = LocaleConfigHelper(newBase).getPrefLocaleCode()
        applyOverrideConfiguration(LocaleManager.getLocaleConfiguration(oldPrefLocaleCode))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        transitionForward()
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(this)
        // Shares this activity's job, so it is cancelled in onDestroy.
        scope = CoroutineScope(this.coroutineContext)
        var isApiSuccess = false
        // runBlocking holds the main thread until the IO read finishes, so the layout is set only
        // once the outcome is known.
        runBlocking {
            withContext(Dispatchers.IO) {
                isApiSuccess = async {
                    try {
                        onboardingCommunity = AppComponent.provideDatabase(this@BaseActivity).getCommunityDAO().getMyCommunity()!!
                        Logger.debug("Onboarding Community fetched $onboardingCommunity")
                        // The !! throws when the DAO returned no community
                        onboardingCommunity
                        true
                    } catch (e: Exception) {
                        Logger.debug("Onboarding Community Fetch Exception $e")
                        false
                    }
                }.await()
                isApiSuccess
            }
        }
        if (isApiSuccess) {
            prepareActivity(this)
            setContentView(layoutResId)
            // ON_STOP here fires when the whole app goes to the background, not when switching
            // between its activities.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            // Must follow setContentView, since tintProgressBar does nothing until the overlay
            // exists; parseColor throws IllegalArgumentException on an unparsable string.
            tintProgressBar(Color.parseColor(onboardingCommunity.colorProperties.primary))
            onCommunityLoaded(onboardingCommunity)
            trackScreenView()
        } else {
            finish()
        }
    }

    open fun onForegrounded() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        wasInBackground = true
    }

    override fun onResume() {
        checkLocaleChanged()
        super.onResume()
        if (wasInBackground) {
            wasInBackground = false
            onForegrounded()
        }
    }

    override fun onDestroy() {
        // Cancels every coroutine started on this activity or its scope.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        job.cancel()
        super.onDestroy()
    }

    lateinit var oldPrefLocaleCode: String


    /**
     * One failing child coroutine doesn't cancel its siblings or this job.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    lateinit var scope:CoroutineScope

    fun setLoadingVisible(showHide: Boolean) {
        // Does nothing until setContentView has inflated the overlay.
        loadingLayout?.let {
            if(showHide)
            {
                it.visibility = View.VISIBLE
            }
            else
            {
                it.visibility = View.GONE
            }
        }
    }

    fun tintProgressBar(@ColorInt progressColor: Int) {
        loadingLayout?.also {
            // SRC_IN keeps the spinner's shape and replaces its color.
            progressBar?.let { it.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressColor, BlendModeCompat.SRC_IN) }
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        contentRoot?.also { rootView ->
            val child = rootView.getChildAt(0)
            setupFlipper(child)
            if(child is ViewGroup) {
                // It is added only to FrameLayout or RelativeLayout roots, which stack it over the
                // content; for other ViewGroups it exists but is never shown.
                loadingLayout =
                    LayoutInflater.from(this).inflate(R.layout.layout_app_progress, child, false) as RelativeLayout
                progressBar = loadingLayout?.findViewById(R.id.app_progress_bar)
                statusText = loadingLayout?.findViewById(R.id.app_tv_Screen_Status)
                if(child is FrameLayout||child is RelativeLayout){
                    child.addView(loadingLayout)
                }
            }
            loadingLayout?.visibility = View.GONE
        }
    }

    val contentRoot: ViewGroup? get() = findViewById(android.R.id.content)

}
