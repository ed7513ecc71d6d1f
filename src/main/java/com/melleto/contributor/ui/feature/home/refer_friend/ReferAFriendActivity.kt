/*
 * Shows the signed-in user's invite code with copy, share and close actions, tinted with the
 * community's primary color and laid out by fractions of the root height. onCreate reads the modal
 * flag, plays the entry transition, then builds and starts a presenter that gets this activity as
 * its view. showUser stores the invite code and URL that the shared click listener later reads for
 * sharing. setupUi defers the margin pass until the root is measured, then applies colors, which
 * also sets the primaryColorHex used by every snackbar.
 */
package com.melleto.contributor.ui.feature.home.refer_friend

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.setClickableSpans
import com.melleto.contributor.ext.setStatusBarColor
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

class ReferAFriendActivity : BaseActivity(), ReferFriendView {

    /**
     * Read by both transition methods, so readModalArgument must run before enterAnimation; when
     * false, the default window transitions are used.
     */
    private var isModal: Boolean = false
    /**
     * Both stay null until showUser runs; the share branch of the listener returns early while
     * either is null.
     */
    var inviteCode: String? = null
    var inviteUrl: String? = null
    /**
     * Lazy, so one listener instance serves the close icon, the code text, the send button and the
     * terms link span.
     */
    private val clickListener by lazy {
        ReferAFriendClickListener(this)
    }
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: ReferFriendPresenter

    // Top margins are computed as fractions of the measured root layout height
    private val frameTopRatio = 0.300
    /**
     * Base for content margins: a 2000 px root gives 1400 px.
     */
    private val inviteAreaRatio = 0.700
    /**
     * Subtracting half the frame's own height centres the frame on the 30% line instead of hanging
     * it below.
     */
    private val frameHalfRatio = 0.500
    /**
     * Title and close margins scale the 30% line: a 2000 px root gives 600, so the title sits 157
     * px down and the close icon 45 px.
     */
    private val titleTopRatio = 0.2620
    private val closeTopRatio = 0.0750
    /**
     * Content margins scale the 1400 px base independently: invite code 197, referral text 408,
     * button 956, terms 1204.
     */
    private val inviteCodeTopRatio = 0.1410
    private val referralTopRatio = 0.2920
    private val sendButtonTopRatio = 0.6830
    private val termsTopRatio = 0.8600

    override fun getContainerResId(): Int =
        R.id.rlReferFriend
    override fun getLayoutResId(): Int =
        R.layout.activity_refer_friend
    override fun getHostContext(): ReferAFriendActivity =
        this
    override fun getScreenName(): String =
        "REFER_FRIEND"

    /**
     * Default color used by snackbars until applyColors replaces it with the community value.
     */
    var primaryColorHex: String = "#5D38FA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede enterAnimation, which checks isModal.
        readModalArgument()
        enterAnimation()

        presenter = ReferFriendPresenterImpl(
            view = this,
            scopeContext = scopeContext,
            profileRepository = AppComponent.provideProfileRepository(hostContext)
        )
        presenter.start()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the modal exit transition replaces the default one.
        exitAnimation()
    }

    override fun setupUi() {
        // Only schedules the margin pass; run synchronously here, measuredHeight would still be 0
        // and every margin would collapse to 0 or less.
        postLayout()
        val flTitle = findViewById<FrameLayout>(ViewIds.flTitle)
        val tvCopy = findViewById<TextView>(ViewIds.tvUserInviteCode)
        val btnShare = findViewById<Button>(ViewIds.btnSendReferInvite)
        val tvTAC = findViewById<TextView>(ViewIds.tvTermsAndCondition)
        // The text is set before applyColors, which adds the link span to this text; setting it
        // afterwards would drop the span.
        tvTAC.text = getString(
            R.string.label_refer_a_friend_tandc,
            getString(R.string.app_name)
        )

        val ivReferAFriend = findViewById<ImageView>(ViewIds.ivReferAFriend)
        // The terms view has no branch in the when; it gets its color through the link span below.
        applyColors(listOf(flTitle, tvCopy, btnShare, tvTAC, ivReferAFriend))
    }

    private fun applyColors(viewGroup: List<View>) {
        val communityOnboarding = getOnboardingCommunity()
        // Color.parseColor throws IllegalArgumentException if this hex is malformed.
        primaryColorHex = communityOnboarding.colorProperties.primary
        val primaryColor = Color.parseColor(primaryColorHex)
        setStatusBarColor(this, primaryColorHex)

        // Views are matched by id; any id without a branch is left untouched.
        viewGroup.forEach { view ->
            when (view.id) {
                R.id.flTitle -> {
                    view.setBackgroundColor(primaryColor)
                }

                R.id.tvUserInviteCode -> {
                    (view as? TextView)?.setTextColor(primaryColor)
                }

                R.id.ivReferAFriend -> {
                    (view as? ImageView)?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
                }

                R.id.btnSendReferInvite -> {
                    // Rebuilt as a 2 dp rounded rectangle in the primary color, with a ripple
                    // blended from that color by 0.2.
                    val backgroundDrawable = DrawableBuilder()
                        .rectangle()
                        .cornerRadius(dpToPx(2, context = hostContext))
                        .solidColor(primaryColor)
                        .ripple()
                        .rippleColor(
                            ColorUtils2.blend(
                                primaryColor,
                                0.2
                            )
                        )
                        .build()
                    view.background = backgroundDrawable
                }
            }
        }

        findViewById<TextView>(ViewIds.tvTermsAndCondition).apply {
            setClickableSpans(
                Pair(
                    getString(R.string.terms_and_conditions),
                    clickListener
                ),
                linkColor = primaryColor
            )
        }
    }

    override fun showMessage(content: String) {
        // Nothing is shown if the container view is not found.
        findViewById<View>(containerResId)?.let {
            it.showSnackbar(content, color = primaryColorHex)
        }
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    override fun showUser(user: User) {
        // The code is both displayed and stored, because copy reads the text view while share
        // reads the fields.
        findViewById<TextView>(ViewIds.tvUserInviteCode).text = user.inviteCode
        inviteCode = user.inviteCode
        inviteUrl = user.inviteUrl
    }

    private fun setClickListeners() {
        // The terms text is not registered here; it reaches the same listener through the
        // clickable span.
        findViewById<ImageView>(ViewIds.ivClose).setOnClickListener(clickListener)
        findViewById<TextView>(ViewIds.tvUserInviteCode).setOnClickListener(clickListener)
        findViewById<Button>(ViewIds.btnSendReferInvite).setOnClickListener(clickListener)
    }

    override fun initViews() {
        setClickListeners()
    }

    private fun enterAnimation() {
        if (isModal) {
            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top)
        }
    }

    private fun exitAnimation() {
        if (isModal) {
            overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom)
        }
    }

    fun readModalArgument() {
        // A missing extra defaults to false, giving a non-modal open.
        isModal = intent.getBooleanExtra("EXTRA_ARGUMENT_OPEN_MODE_MODAL", false)
    }

    private fun postLayout() {
        // The posted block runs after the root has been laid out, so its measuredHeight is set.
        findViewById<RelativeLayout>(ViewIds.rlReferFriend).post {
            relayout()
        }
    }

    private fun relayout() {
        applyTitleMargins()
        applyContentMargins()
    }

    private fun applyTitleMargins() {
        findViewById<FrameLayout>(ViewIds.flReferAFriend).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            val parentHeight = this@ReferAFriendActivity.findViewById<RelativeLayout>(ViewIds.rlReferFriend).measuredHeight
            val frameTopMargin = (parentHeight * frameTopRatio).toInt()
            // Example: a 2000 px root and a 400 px frame give 600 - 200 = 400 px; a frame taller
            // than 1200 px makes this negative.
            layoutParams.topMargin = frameTopMargin - (measuredHeight * frameHalfRatio).toInt()

            setLayoutParams(layoutParams)
        }
        findViewById<LinearLayout>(ViewIds.llTitleText).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            val parentHeight = this@ReferAFriendActivity.findViewById<RelativeLayout>(ViewIds.rlReferFriend).measuredHeight
            val frameTopMargin = (parentHeight * frameTopRatio).toInt()
            layoutParams.topMargin = (frameTopMargin * titleTopRatio).toInt()

            setLayoutParams(layoutParams)
        }
        findViewById<ImageView>(ViewIds.ivClose).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            val parentHeight = this@ReferAFriendActivity.findViewById<RelativeLayout>(ViewIds.rlReferFriend).measuredHeight
            val frameTopMargin = (parentHeight * frameTopRatio).toInt()
            layoutParams.topMargin = (frameTopMargin * closeTopRatio).toInt()

            setLayoutParams(layoutParams)
        }
    }

    private fun applyContentMargins() {
        val parentHeight = findViewById<RelativeLayout>(ViewIds.rlReferFriend).measuredHeight
        // Shared base for all four content margins, each measured from its own top rather than
        // stacked.
        val restOfLayoutMeasuredHeight = (parentHeight * inviteAreaRatio).toInt()
        findViewById<LinearLayout>(ViewIds.llInviteCodeContainer).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (restOfLayoutMeasuredHeight * inviteCodeTopRatio).toInt()

            setLayoutParams(layoutParams)
        }
        findViewById<TextView>(ViewIds.tvReferralContent).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (restOfLayoutMeasuredHeight * referralTopRatio).toInt()

            setLayoutParams(layoutParams)
        }
        findViewById<Button>(ViewIds.btnSendReferInvite).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (restOfLayoutMeasuredHeight * sendButtonTopRatio).toInt()

            setLayoutParams(layoutParams)
        }

        findViewById<TextView>(ViewIds.tvTermsAndCondition).apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (restOfLayoutMeasuredHeight * termsTopRatio).toInt()

            setLayoutParams(layoutParams)

        }
    }
}
