/*
 * Shows the result screen after a job ends and collects an optional rating with feedback tags.
 * onCreate reads the completion event and the offer from the arguments. onActivityCreated builds
 * the presenter, sets the toolbar title, starts the presenter and logs the completion. bindUser,
 * the contract callback, then fills in the status visuals, the earnings and the rating section,
 * and it creates the tag adapter. Each rating change swaps the tag options, and Continue either
 * submits the rating through the presenter or finishes the activity. All view lookups go through a
 * per-fragment id cache that onDestroyView empties.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.RateSurveyRequest
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.api.response.SurveyCompleteResponse
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.localizeEventType
import com.melleto.contributor.ext.runIf
import com.melleto.contributor.ext.setImageSize
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.trackEvent
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import com.willy.ratingbar.ScaleRatingBar
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import top.defaults.drawabletoolbox.DrawableBuilder

class JobCompletionFragment : BaseFragment(), JobCompletionContract {

    private var user: User? = null
    private lateinit var onboardingCommunity: Community
    /**
     * Nullable. Its eventType picks the status visuals, the title, the earnings branch and the
     * screen name.
     */
    private var surveyComplete: SurveyCompleteResponse? = null
    /**
     * Treated as required: onActivityCreated, bindEarnings and getCompletionMessage dereference it
     * with !!, so arguments without it throw.
     */
    private var offer: OfferResponse? = null
    /**
     * The same list object is handed to the TagAdapter, so updateTagOptions must clear and refill
     * it in place rather than reassign it. Selected positions from the flow layout index into it.
     */
    private var tags: MutableList<String> = mutableListOf()

    /**
     * Default until applyThemeColors replaces it with the community primary color; used to tint
     * snackbars.
     */
    private var primaryColor = "#5D38FA"
    private var imageSize = 170

    override lateinit var presenter: JobCompletionPresenter
    private lateinit var mTagAdapter: TagAdapter<String>

    /**
     * The string constants are compared with surveyComplete.eventType, and INTERNAL_SURVEY with
     * offer.sampleRequestType. The two ids are compared with offer.offerType.
     */
    companion object {
        private const val COMPLETE = "completed"
        private const val COMPLETE_REVIEW = "review"
        private const val DISQUALIFIED = "disqualified"
        private const val USER_TERMINATED = "user-terminated"
        private const val FULL_QUOTA = "fullquota"
        private const val TERMINATE = "terminate"
        private const val INTERNAL_SURVEY = "maint"
        private const val INTERNAL_OFFER_WALL_ID = 10
        private const val EXTERNAL_OFFER_WALL_ID = 20
    }

    /**
     * Only the six listed event types get a name: "EXIT_JOB_" plus the type with its first letter
     * uppercased. For example "fullquota" gives "EXIT_JOB_Fullquota" and "user-terminated" gives
     * "EXIT_JOB_User-terminated". Any other type, or a missing surveyComplete, returns null.
     */
    override fun getScreenName(): String? {


        return surveyComplete?.let {
            when (it.eventType) {
                DISQUALIFIED,
                FULL_QUOTA,
                COMPLETE,
                COMPLETE_REVIEW,
                USER_TERMINATED,
                TERMINATE -> {
                    // The !! cannot fail here, because the branch only matches non-null constants.
                    String.format("EXIT_JOB_%1\$s", (it.eventType!!.capitalize()))
                }

                else -> null
            }


        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, both fields stay null.
        arguments?.let {
            surveyComplete = it.getParcelable("EXTRA_ARGUMENTS_SURVEY_TYPE")
            offer = it.getParcelable("EXTRA_ARGUMENTS_DATA")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter is built here and not earlier because its repository is obtained from the
        // host activity cast to BaseActivity.
        presenter =
            JobCompletionPresenterImpl(
                this,
                coroutineContext,
                AppComponent.provideProfileRepository((activity as BaseActivity))
            )
        setToolbarTitle()
        presenter.apply {
            start()

        }

        // Throws if no offer was passed in the arguments.
        trackCompletion(
            offerType = offer!!.offerType,
            offerId = offer!!.id,
            sampleRequestType = offer!!.sampleRequestType
        )
    }

    /**
     * Nothing is logged for INTERNAL_SURVEY requests. Any offerType other than 10 counts as
     * external; for example, offerType 20 logs "mw_profile_job_completed" with type "external".
     */
    private fun trackCompletion(offerId: Int, offerType: Int, sampleRequestType: String?) {
        runIf(sampleRequestType != INTERNAL_SURVEY) {
            val event =
                if (offerType == INTERNAL_OFFER_WALL_ID) "paid_survey_job_completed" else
                    "mw_profile_job_completed"
            val type = if (offerType == INTERNAL_OFFER_WALL_ID) "internal" else "external"

            context?.trackEvent(event, hashMapOf("type" to type, "survey_id" to offerId))
        }
    }

    /**
     * The title is only replaced when localizeEventType returns a value; otherwise the layout's
     * text stays.
     */
    private fun setToolbarTitle() {
        surveyComplete?.let {
            it.eventType?.let { eventType ->
                localizeEventType(
                    eventType
                )
                    ?.let { title ->
                        findViewCached<TextView>(ViewIds.tvToolbarTitle).text = title
                    }
            }
        }
    }

    /**
     * The theme community comes from the host activity. Only the direct children of the button
     * container are restyled.
     */
    override fun initViews() {

        val community = (activity as BaseActivity).getOnboardingCommunity()
        val container = findViewCached<FrameLayout>(ViewIds.flButtonContainer)

        applyThemeColors(community, container)

        val imageView = findViewCached<ImageView>(ViewIds.ivJobCompletion)
        setImageSize(imageView, imageSize)
        setupToolbar()

    }

    private fun setupToolbar() {

        findViewCached<View>(ViewIds.toolbarJobCompletion).apply {

            findViewCached<TextView>(ViewIds.tvToolbarAction).visibility = View.GONE
            findViewCached<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE
            // The navigate-up icon becomes a close icon and shares clickListener with Continue, so
            // both paths go through the same handler.
            findViewCached<ImageView>(ViewIds.ivNavigateUp).run {
                setImageResource(R.drawable.ic_close)
                setOnClickListener(clickListener)
            }

        }
    }

    /**
     * Lazy, so a single listener instance is created on first use and reused for both views.
     */
    private val clickListener: View.OnClickListener by lazy {
        object : DebouncedClickListener() {

            override fun onClick(view: View) {

                when (view.id) {
                    R.id.btnJobCompletionContinue -> {
                        // Maps the selected positions to strings from tags. This is correct only
                        // because tags still holds the options for the current rating.
                        val selectedTags = mutableListOf<String>().apply {
                            findViewCached<TagFlowLayout>(ViewIds.flTagView)
                                .selectedList.onEach { add((tags[it])) }
                        }

                        // Built on every press, including rating 0. Throws if offer or its
                        // sampleRequestId is null. The rating is truncated, so 4.5 becomes 4.
                        val request = RateSurveyRequest(
                            offer?.sampleRequestId!!,
                            findViewCached<ScaleRatingBar>(ViewIds.ratingBar)
                                .rating.toInt(),
                            selectedTags.toMutableList()
                        )

                        // Logged before the branch, so both the submit path and the skip path
                        // record the rating.
                        trackRatingEvent()

                        // A rating that truncates to 0 finishes without any request; 3.5 becomes 3
                        // and submits.
                        if (findViewCached<ScaleRatingBar>(ViewIds.ratingBar)
                                .rating.toInt() > 0
                        ) presenter.submitRating(request)
                        else ((activity) as JobCompletionActivity).finishWithResult()
                    }
                    // Close never submits. It logs the current rating and finishes.
                    R.id.ivNavigateUp -> {
                        trackRatingEvent()
                        ((activity) as JobCompletionActivity).finishWithResult()
                    }
                }
            }
        }
    }

    override fun bindListeners() {

        findViewCached<Button?>(ViewIds.btnJobCompletionContinue)?.setOnClickListener(clickListener)

        // Each change truncates the rating, so 0.5 becomes 0, which hides the tag container and
        // empties the options.
        findViewCached<ScaleRatingBar>(ViewIds.ratingBar).setOnRatingChangeListener { ratingBar, rating, fromUser ->

            toggleTagContainer(rating.toInt())
            updateTagOptions(rating.toInt())
        }

    }

    /**
     * user is stored first because formatEarningSubAmount, reached through bindEarnings, reads its
     * currency symbol. TERMINATE always hides the rating section; other types hide it only for
     * INTERNAL_SURVEY requests. setupTagAdapter runs even when surveyComplete is null, and it must
     * run before any rating change, since it is the only place mTagAdapter is assigned.
     */
    override fun bindUser(user: User) {
        this.user = user
        surveyComplete?.run {
            setCompletionStatusUi(eventType)
            bindEarnings()
            if (eventType == TERMINATE) {
                setRatingBarVisible(false)
            } else {
                setRatingBarVisible(offer?.sampleRequestType != INTERNAL_SURVEY)
            }
        }

        setupTagAdapter()
    }

    /**
     * operationResult is a string resource id. The snackbar uses the community color once
     * initViews has run.
     */
    override fun showMessage(operationResult: Int) {
        view?.run {
            showSnackbar(getString(operationResult), color = primaryColor)
        }
    }


    /**
     * The cast is unchecked, so a wrong T fails only where the result is used. A missing view
     * comes back as null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(id: Int): T {
        return findViewCached(this, id) as T
    }

    override fun goBack() {
        (activity as JobCompletionActivity).finishWithResult()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_job_completion
    }

    /**
     * Clearing the cache keeps views from a destroyed hierarchy from being returned after the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**************************************************************************
     *
     * LOCAL
     *
     *************************************************************************/

    private fun applyThemeColors(themeCommunity: Community, viewGroup: ViewGroup) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Only
        // Button children change: each gets a 5dp rounded solid background in the primary color,
        // with a ripple from ColorUtils2.blend at 0.2. Nested views are not visited.
        this.onboardingCommunity = themeCommunity
        this.primaryColor = themeCommunity.colorProperties.primary
        val communityColorInt = Color.parseColor(themeCommunity.colorProperties.primary)

        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            when (view) {
                is Button -> {

                    view.background = DrawableBuilder()
                            .rectangle()
                            .cornerRadius(dpToPx(5, (activity as BaseActivity)) )
                        .solidColor(Color.parseColor(onboardingCommunity.colorProperties.primary))
                        .ripple()
                        .rippleColor(
                            ColorUtils2

                                .blend(
                                    communityColorInt,
                                    0.2
                                )
                        )
                        .build()
                }
            }
        }
    }

    private fun setRatingBarVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewCached<LinearLayout>(ViewIds.llRatingBar).visibility = View.VISIBLE
        } else {
            findViewCached<LinearLayout>(ViewIds.llRatingBar).visibility = View.GONE
        }
    }

    /**
     * The outer receiver is the currency amount, and the inner one is the point amount truncated
     * to Int. For example, an estimatedEarningsLcy of 1.5 shows "1.50" after the user's currency
     * symbol and makes the payment row visible. The -1.0 no-match result, or any amount at or
     * below zero, hides the row.
     */
    private fun bindEarnings() {

        getEarningAmount(
            offer!!.offerType,
            surveyComplete!!.eventType,
            offer!!.sampleRequestType,
            true
        ).run earnings@{
            // getCompletionMessage recomputes the currency amount itself, so it does not rely on
            // this receiver.
            findViewCached<TextView>(ViewIds.tvJobCompletionPaymentTitle).text = getCompletionMessage()

            getEarningAmount(
                offer!!.offerType,
                surveyComplete!!.eventType,
                offer!!.sampleRequestType,
                false
            )
                .toInt()
                .run {
                    findViewCached<TextView>(ViewIds.tvEarningAmount).text = formatBalance(this)
                    findViewCached<TextView>(ViewIds.tvEarningSubAmount).text = formatEarningSubAmount(this@earnings)
                }

            // A missing eventShowPayment counts as true, so the amount alone then decides
            // visibility.
            val showPayment = surveyComplete?.eventShowPayment ?: true

            if(showPayment) {
                if (this > 0.0) {
                    findViewCached<LinearLayout>(ViewIds.llJobPayment).visibility = View.VISIBLE
                } else {
                    findViewCached<LinearLayout>(ViewIds.llJobPayment).visibility = View.GONE
                }
            } else {
                findViewCached<LinearLayout>(ViewIds.llJobPayment).visibility = View.GONE
            }
        }
    }

    /**
     * post defers the scroll until after layout, so the newly visible container counts toward the
     * scroll height.
     */
    private fun toggleTagContainer(rating: Int) {
        if (rating > 0) {
            findViewCached<LinearLayout>(ViewIds.llTagContainer).visibility = View.VISIBLE

            ((findViewCached<ScrollView>(ViewIds.svJobCompletion)))
                .post { findViewCached<ScrollView>(ViewIds.svJobCompletion).fullScroll(ScrollView.FOCUS_DOWN) }

        } else {
            findViewCached<LinearLayout>(ViewIds.llTagContainer).visibility = View.GONE
        }
    }

    /**
     * Ratings 1 to 3 use one array, 4 and 5 another, and anything else empties the list. It
     * requires mTagAdapter, which setupTagAdapter assigns.
     */
    private fun updateTagOptions(rating: Int) {

        val tagRes = when (rating) {
            1, 2, 3 -> resources.getStringArray(R.array.rating_region_1_3)
            4, 5 -> resources.getStringArray(R.array.rating_region_4_5)
            else -> arrayOf<String>()
        }

        tags.clear()
        tags.addAll(tagRes.toMutableList())
        mTagAdapter.notifyDataChanged()

    }

    /**
     * Checked in order. A completed INTERNAL_SURVEY request on wall 10, or a completion on wall
     * 20, picks its text by whether the amount is above 0. Wall 20 disqualified and fullquota
     * split the same way, while user-terminated and review have fixed texts. Any other completion
     * on wall 10 gets the internal text whatever the amount. Everything else, for example
     * TERMINATE, returns the sentinel -1.
     */
    private fun getEarningMessageRes(
        offerType: Int,
        completionEventType: String?,
        earningAmount: Double,
        sampleRequestType: String?
    ): Int {

        val isMwCompleted = offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == COMPLETE
        val isInternalSurvey = offerType == INTERNAL_OFFER_WALL_ID

        return if ((sampleRequestType == INTERNAL_SURVEY && isInternalSurvey && completionEventType == COMPLETE) || isMwCompleted) when {

            earningAmount > 0 -> R.string.label_job_completion_earning_amount_gt_zero
            else -> R.string.label_job_completion_earning_amount_lte_zero
        }
        else if (offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == DISQUALIFIED) when {

            earningAmount > 0 -> R.string.label_job_completion_disqualified_earning_gt_zero
            else -> R.string.label_job_completion_disqualified_earning_lte_zero
        }
        else if (offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == FULL_QUOTA) when {

            earningAmount > 0 -> R.string.label_job_completion_fullquota_earning_gt_zero
            else -> R.string.label_job_completion_fullquota_earning_lte_zero
        }
        else if (offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == USER_TERMINATED) {

            R.string.label_job_completion_user_terminated
        } else if (offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == COMPLETE_REVIEW) {
            R.string.label_job_completion_in_review
        } else {
            val isInternalWallSurvey = completionEventType == COMPLETE && (offerType == INTERNAL_OFFER_WALL_ID)
            if (isInternalWallSurvey) R.string.label_job_completion_internal_earning_gt_zero
            else -1
        }
    }

    /**
     * Completions on either wall, and reviews on wall 20, return the estimated earnings. Wall 20
     * disqualified or fullquota returns the disqualify earnings. Any other case returns -1.0.
     * isCurrency selects the Lcy Double or the Msr value converted to Double, and a missing value
     * counts as 0. For example, wall 20 with "fullquota", isCurrency false and
     * disqualifyEarningsMsr 50 returns 50.0.
     */
    private fun getEarningAmount(
        offerType: Int,
        completionEventType: String?,
        sampleRequestType: String?,
        isCurrency: Boolean
    ): Double {

        val isMwCompleted = offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == COMPLETE
        val isInternalSurvey = offerType == INTERNAL_OFFER_WALL_ID

        if ((sampleRequestType == INTERNAL_SURVEY && isInternalSurvey && completionEventType == COMPLETE) || isMwCompleted ||
            (offerType == INTERNAL_OFFER_WALL_ID && completionEventType == COMPLETE)||
            (offerType == EXTERNAL_OFFER_WALL_ID && completionEventType == COMPLETE_REVIEW)
            ) {

            return if (isCurrency) offer?.estimatedEarningsLcy
                    ?: 0.0 else (offer?.estimatedEarningsMsr ?: 0).toDouble()

        } else {
            val isMwDisqualified =
                completionEventType == DISQUALIFIED || completionEventType == FULL_QUOTA
            val isExternalSurvey = offerType == EXTERNAL_OFFER_WALL_ID

            if (isMwDisqualified && isExternalSurvey) {

                return if (isCurrency) offer?.disqualifyEarningsLcy
                        ?: 0.0 else (offer?.disqualifyEarningsMsr ?: 0).toDouble()
            }
        }


        return -1.0

    }

    private fun formatBalance(balance: Int): String {
        return getString(R.string.formatter_balance_msr, balance)
    }

    /**
     * String.format without a locale uses the default locale, so the decimal separator can be a
     * comma. A null user or currency puts the text "null" before the amount.
     */
    private fun formatEarningSubAmount(earnings: Double): String {
        val value = String.format("%.2f", earnings)
        return "${user?.currency?.symbol}$value"
    }

    private fun getCompletionMessage(): String {


        // A non-empty server message always wins over the local resource texts.
        if (!surveyComplete?.eventMessage.isNullOrEmpty()) return surveyComplete?.eventMessage!!
        val earnings = getEarningAmount(
            offer!!.offerType,
            surveyComplete!!.eventType,
            offer!!.sampleRequestType,
            true
        )

        val messageRes = getEarningMessageRes(
            offer!!.offerType, surveyComplete!!.eventType, earnings,
            offer!!.sampleRequestType
        )
        // The -1 sentinel becomes an empty title.
        return if (messageRes == -1) "" else getString(messageRes)
    }

    /**
     * COMPLETE uses the dark text color and every other known type uses white. A null or unknown
     * type leaves the layout defaults.
     */
    private fun setCompletionStatusUi(completionType: String?) {


        when (completionType) {
            COMPLETE -> {
                findViewCached<ImageView>(ViewIds.ivJobCompletion).setBackgroundResource(R.drawable.bg_job_completion_complete)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setTextColor(
                    ContextCompat.getColor(
                        activity as BaseActivity, R.color.color_2f2f57
                    )
                )
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setText(R.string.label_job_completion_type_complete)
            }
            DISQUALIFIED -> {
                findViewCached<ImageView>(ViewIds.ivJobCompletion).setBackgroundResource(R.drawable.bg_job_completion_dq_sf)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setTextColor(Color.WHITE)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setText(R.string.label_job_completion_type_disqualified)
            }
            FULL_QUOTA -> {
                findViewCached<ImageView>(ViewIds.ivJobCompletion).setBackgroundResource(R.drawable.bg_job_completion_dq_sf)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setTextColor(Color.WHITE)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setText(R.string.label_job_completion_type_full)
            }
            USER_TERMINATED -> {
                findViewCached<ImageView>(ViewIds.ivJobCompletion).setBackgroundResource(R.drawable.bg_job_completion_dq_sf)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setTextColor(Color.WHITE)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setText(R.string.label_job_completion_user_terminated_title)
            }
            COMPLETE_REVIEW -> {
                findViewCached<ImageView>(ViewIds.ivJobCompletion).setBackgroundResource(R.drawable.bg_job_completion_review)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setTextColor(Color.WHITE)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setText(R.string.label_job_completion_type_review)
            }
            TERMINATE -> {
                findViewCached<ImageView>(ViewIds.ivJobCompletion).setBackgroundResource(R.drawable.bg_job_completion_dq_sf)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setTextColor(Color.WHITE)
                findViewCached<TextView>(ViewIds.tvJobCompletionStatus).setText(R.string.label_job_completion_type_terminate)
            }
        }
    }

    private fun setupTagAdapter() {
        // The adapter wraps the shared tags list. Each bindUser call replaces the adapter, which
        // drops any current tag selection.
        mTagAdapter = object : TagAdapter<String>(tags) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                // The flow layout is passed as the parent so the item gets its layout params, and
                // false leaves attaching to the flow layout.
                return LayoutInflater.from(context).inflate(
                    R.layout.layout_item_job_completion_tag,
                    findViewCached<TagFlowLayout>(ViewIds.flTagView),
                    false
                ).apply {

                    (findViewById<View>(R.id.tvJobCompletionTagName) as TextView).text = s
                }
            }
        }

        findViewCached<TagFlowLayout>(ViewIds.flTagView).adapter = mTagAdapter
    }

    private fun trackRatingEvent() {
        // Throws if offer is null. The logged rating is truncated, and the maximum comes from the
        // bar's numStars.
        context?.trackEvent(
            "af_rate",
            hashMapOf(
                "af_rating_value" to findViewCached<ScaleRatingBar>(ViewIds.ratingBar).rating.toInt(),
                "af_content_type" to (if (offer?.offerType == INTERNAL_OFFER_WALL_ID) "internal" else "external"),
                "af_content_id" to offer?.id!!,
                "af_max_rating_value" to findViewCached<ScaleRatingBar>(ViewIds.ratingBar).numStars
            )
        )
    }

    /**
     * Maps view id to view; entries stay until clearViews.
     */
    private val viewCache8 = mutableMapOf<Int, View>()

    /**
     * Only found views are cached, so a miss is looked up again on the next call. Returns null
     * when the given fragment has no view. Results are stored in this fragment's map even when
     * another fragment is passed.
     */
    fun findViewCached(parent: BaseFragment, id: Int): View? {
        return viewCache8[id] ?: parent.run {
            view?.run {
                findViewById<View>(id)?.apply {
                    viewCache8.put(id, this)
                }
            }
        }
    }

    override fun clearViews() {
        viewCache8.clear()
    }
}
