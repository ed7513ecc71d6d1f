/*
 * Shows one survey page as a list of question blocks, tracks the answers, and sends them through a
 * presenter. Once the view exists, onViewCreated applies the community colors and finds the next
 * button. onActivityCreated then builds the presenter and asks it for the page, using a request
 * made from the fragment arguments. The presenter answers through showSurveyPage, which fills the
 * adapter and seeds the answers already present on the blocks. Each adapter selection then passes
 * through SelectionListener into dispatchResponses, which enables the next button only while every
 * held answer is complete. setupViews must run before showSurveyPage, because that is where the
 * lateinit adapter is created.
 */
package com.melleto.contributor.ui.feature.home.survey.question

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.Question
import com.melleto.contributor.data.entity.SurveyPage
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.ui.feature.home.survey.adapter.SurveyAdapter
import com.melleto.contributor.ui.feature.home.survey.base.NativeSurveyPageFragment
import com.melleto.contributor.utils.ColorUtils2
import com.melleto.contributor.utils.ToolbarHelper
import top.defaults.drawabletoolbox.DrawableBuilder

class QuestionFragment : NativeSurveyPageFragment(), QuestionView {
    /**
     * Created lazily, on first use, and wraps this fragment, so that adapter selections reach
     * dispatchResponses.
     */
    private val selectionCallback: SurveyAdapter.SelectionCallback by lazy { SelectionListener(this) }
    private val clickListener: DebouncedClickListener by lazy { NavigationClickListener(this) }
    override lateinit var presenter: QuestionPresenter
    private lateinit var surveyAdapter: SurveyAdapter
    /**
     * This default is replaced in applyThemeColor by the onboarding community's primary color.
     */
    private var primaryColor = "#5D38FA"
    private var themeColor: Int = Color.WHITE
    private var page: Page? = null
    /**
     * Holds at most one answer per question id, because dispatchResponses removes any older entry
     * for an id before it adds a new one.
     */
    private var responses: MutableList<SurveyResponse> = mutableListOf()
    /**
     * Rebuilt in full from responses each time all answers are complete, then handed to the
     * presenter.
     */
    private var inProcessResponses: MutableList<InProcessSurveyResponse> =
        mutableListOf()
    private var nextButton: View? = null

    private var community: Community? = null

    override fun showSurveyPage(surveyPage: Page) {
        this.page = surveyPage
        val surveyActivity = (activity as? SurveyActivity)
        // The flag is false when the activity is not a SurveyActivity or when the extra is absent,
        // so in those cases the toolbar title is left unchanged.
        val openFullPage =
            surveyActivity?.intent?.getBooleanExtra("EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE", false) == true
        val title = if (openFullPage) {
            surveyPage.label?.localizedValue
        } else {
            null
        }
        if (title != null) {
            ToolbarHelper.setTitle(findCachedView(ViewIds.tvToolbarTitle) as TextView, true, title)
        }
        // Blocks are appended to whatever the adapter already holds.
        surveyAdapter.items.addAll(surveyPage.blocks as ArrayList<Block>)
        // Blocks that already carry a blockResponse, such as ones answered earlier, seed the
        // answer list, so the next button starts in the right state.
        val responses = surveyAdapter.items.mapNotNull {
            it.blockResponse
        }
        if (responses.isNotEmpty()) {
            dispatchResponses(responses)
        }
        surveyAdapter.notifyDataSetChanged()
        hideLoader()
    }

    override fun navigateToNextPage(nextSurveyPage: SurveyPage) {
        val activity = activity as SurveyActivity
        activity.navigateToPage(nextSurveyPage, 1)
        hideLoader()
    }

    /**
     * Only direct Button children are restyled, each with a 5dp rounded background in the theme
     * color and a ripple blended from that color at 0.2. Other child views keep their look.
     */
    private fun styleButtons(viewGroup: ViewGroup) {
        (0 until viewGroup.childCount).map {
            viewGroup.getChildAt(it)
        }.filterIsInstance<Button>().map {
            val shapedDrawable = DrawableBuilder()
                .rectangle()
                .cornerRadius(5.dpToPx(activity as BaseActivity))
                .solidColor(themeColor)
            it.background = shapedDrawable.ripple().rippleColor(
                ColorUtils2.blend(
                    themeColor,
                    0.2
                )
            ).build()
        }
    }

    private fun applyThemeColor() {
        // This must run before styleButtons, because themeColor stays white until now.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        primaryColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        themeColor = Color.parseColor(primaryColor)
        community = (activity as BaseActivity).getOnboardingCommunity()
        val layout = findCachedView(ViewIds.flNextPage) as FrameLayout
        styleButtons(layout)
    }

    override fun getLayoutId() = R.layout.fragment_survey
    override fun getScreenName() = null

    private var viewCache = mutableMapOf<Int, View>()

    // Looks a view up once and keeps it until the view hierarchy is destroyed
    override fun findCachedView(resId: Int): View? {
        // The first call for an id stores the view it finds, and later calls return that stored
        // view. When there is no view, or the id is not found, null is returned and nothing is
        // stored, so a later call can try again.
        var cached = viewCache[resId]
        if (cached == null) {
            cached = view?.findViewById(resId) ?: return null
            viewCache[resId] = cached
        }
        return cached
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cache keeps views of the destroyed hierarchy from being held, so the next
        // view gets fresh lookups.
        clearViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = QuestionPresenterImpl(
            this,
            this.scopeContext,
            AppComponent.provideProfileRepository((activity as BaseActivity))
        )
        // onViewCreated has already set nextButton by this point, so the button starts dimmed and
        // disabled until dispatchResponses enables it.
        nextButton?.run {
            isEnabled = false
            alpha = 0.4f
        }
        // Missing arguments fall back to fixed defaults, and the page number comes from the page
        // argument or is 0.
        presenter.fetchSurveyPage(
            ProfileSurveyRequest(
                arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME") ?: "survey_category_ref",
                arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE") ?: "basic",
                arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE") ?: "PROFILE_SURVEY"
            ),
            arguments?.getParcelable<SurveyPage>("EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES")?.pageNum ?: 0
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyThemeColor()
        nextButton = view.findViewById<View>(R.id.btnNext)
    }

    override fun bindClickListeners() {
        // The up icon is looked up as nullable, but the toolbar action is cast as non-null, so
        // that view must exist in the layout.
        nextButton?.setOnClickListener(clickListener)
        (findCachedView(ViewIds.ivNavigateUp) as ImageView?)?.setOnClickListener(clickListener)
        (findCachedView(ViewIds.tvToolbarAction) as TextView).setOnClickListener(clickListener)
    }

    override fun onResponsesUpdated() {
    }

    override fun onRequestFinished() {
        hideLoader()
    }

    private fun submitAnswer() {
        // Unlike fetching, submitting uses no defaults and sends nothing when the name or value
        // argument is missing.
        if (arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME") == null ||
            arguments?.getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE") == null
        ) {
            return
        }
        presenter.submitSurveyPage(
            ProfileSurveyRequest(
                requireArguments().getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME")!!,
                requireArguments().getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE")!!,
                requireArguments().getString("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE")!!
            ),
            (activity as SurveyActivity).currentPage.pageNum,
            1
        )
    }

    private fun setupRecyclerView() {
        // The adapter starts empty, and showSurveyPage fills it once the presenter delivers the
        // page.
        surveyAdapter = SurveyAdapter(
            mutableListOf(),
            (activity as BaseActivity).getOnboardingCommunity(),
            selectionCallback
        )
        val layoutManager =
            LinearLayoutManager((activity as BaseActivity), LinearLayoutManager.VERTICAL, false)

        (findCachedView(ViewIds.rvSurveyBlocks) as RecyclerView?)?.run {
            setHasFixedSize(false)
            this.layoutManager = layoutManager
        }

        (findCachedView(ViewIds.rvSurveyBlocks) as RecyclerView).apply {
            adapter = surveyAdapter
        }
    }

    override fun setupViews() {
        (findCachedView(ViewIds.rvSurveyBlocks) as RecyclerView?)?.apply {
            attachHideKeyboardListener(this)
        }
        setupRecyclerView()
        applyPageIndex()
    }

    private fun dispatchResponses(surveyResponseList: List<SurveyResponse>) {
        // Each incoming answer replaces any held answer with the same question id, and the
        // incoming answers are then appended. For example, held [q1:a, q2:b] with incoming [q1:c]
        // gives [q2:b, q1:c].
        if (responses.isNotEmpty()) {
            surveyResponseList.forEach { response: SurveyResponse ->
                responses.removeAll { it.questionId == response.questionId }
            }
        }
        responses.addAll(surveyResponseList)

        // The next button is enabled only when this filtered list is empty, meaning no held answer
        // reports itself incomplete.
        val requiredResponses = responses.filter {
            !it.isResponseComplete()
        }
        if (requiredResponses.isEmpty()) {
            if (inProcessResponses.isNotEmpty()) {
                inProcessResponses.clear()
            }
            inProcessResponses.addAll(responses.map {
                InProcessSurveyResponse(
                    it.questionId,
                    it.responses,
                    it.isProfileItem
                )
            })
            presenter.saveInProcessResponses(inProcessResponses)
            nextButton?.run {
                setEnabledState(true)
            }
        } else {
            // The presenter hears about an incomplete question only when exactly one answer is
            // held. With more than one, the button is simply disabled.
            if (responses.size == 1) {
                presenter.onResponseIncomplete(
                    responses[0].questionId
                )
            }
            nextButton?.run {
                setEnabledState(false)
            }
        }
    }

    private fun applyPageIndex() {
        // The base toolbar is set up first, and the up control is then adjusted for the page's
        // index type when a page argument is present.
        super.setupToolbar()
        arguments?.getParcelable<SurveyPage>("EXTRA_ARGUMENTS_SURVEY_PAGE_ATTRIBUTES")?.apply {
            updateNavigateUpForPage(pageIndexType)
        }
    }

    private inner class SelectionListener(private val fragment: QuestionFragment) : SurveyAdapter.SelectionCallback {
        override fun onSelectionChanged(question: Question, widgetType: String, selectedValue: String?) {
            // A null value is ignored, so the earlier answer for that question stays in place.
            if (selectedValue != null) {
                fragment.dispatchResponses(
                    listOf(
                        SurveyResponse(question.id!!, if (widgetType == "checkbox") selectedValue.split(",") else listOf(selectedValue), question.isProfile!!)
                    )
                )
            }
        }
    }

    private inner class NavigationClickListener(private val fragment: QuestionFragment) :
        DebouncedClickListener(1000) {
        override fun onDebouncedClick(v: View?) {
            // A single listener instance serves the next button, the up icon and the toolbar
            // action, choosing the action by the clicked view's id. Any other id does nothing.
            when (v?.id) {
                R.id.btnNext -> {
                    fragment.submitAnswer()
                }
                R.id.ivNavigateUp -> {
                    (fragment.activity as? SurveyActivity)?.onBackPressed()
                }
                R.id.tvToolbarAction -> {
                    (fragment.activity as? SurveyActivity)?.showExitConfirmation()
                }
            }
        }
    }
}
