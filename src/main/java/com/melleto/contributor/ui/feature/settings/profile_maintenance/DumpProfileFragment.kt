/*
 * Shows a user profile's survey responses as a list with totals for keys and values. When the host
 * activity is created, the fragment builds a DumpProfilePresenterImpl from the activity's profile
 * and attribute repositories. It then stores the onboarding community's primary colour and asks
 * the presenter to load the profile. The presenter answers through showSurveyResponses, which
 * fills the RecyclerView and the summary. The toolbar is set up earlier, in onViewCreated, and its
 * back arrow hands control to the host SettingsActivity.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.SettingsActivity

class DumpProfileFragment:
    BaseFragment(),
    DumpProfileView {

    override fun getLayoutId() = R.layout.fragment_dump_profile

    override fun getScreenName(): String? = null

    private lateinit var mAdapter: SurveyResponseAdapter

    /**
     * Assigned only in onActivityCreated, so reading it before then throws, because it is
     * lateinit.
     */
    lateinit var presenter : DumpProfilePresenter

    private var primaryColor: String? = null


    override fun setupListeners() {
    }

    /**
     * Casts the host to SettingsActivity, so the back arrow throws ClassCastException if this
     * fragment sits in any other activity.
     */
    private fun navigateUp() {
        (activity as SettingsActivity).onBackPressed()
    }

    override fun showSurveyResponses(surveyResponse: List<SurveyResponse>) {
        // Copies the presenter's list into an ArrayList, the type the adapter and the summary
        // take.
        val arrayList = ArrayList(surveyResponse)
        displaySurveyResponses(arrayList)
    }

    private fun applyThemeCommunity(community: Community) {
        community.run {
            primaryColor = colorProperties.primary
        }
    }

    private fun displaySurveyResponses(data: ArrayList<SurveyResponse>) {
        // A new adapter is built on every call, so each result replaces the whole list rather than
        // adding to it.
        mAdapter = SurveyResponseAdapter(context, data)
        requireView().findViewById<RecyclerView>(ViewIds.rvProfileSurveyResponseList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
        }

        updateSummary(data)
    }

    private fun setupToolbar() {
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).apply {
            text = getString(R.string.user_profile)
        }
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).apply {
            visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).apply {
            setOnClickListener { navigateUp() }
        }
    }

    private fun updateSummary(data: ArrayList<SurveyResponse>?) {
        // Null or empty data flips the ViewFlipper to child 1 and leaves the totals untouched. Any
        // other data fills the totals and shows child 0.
        if(data.isNullOrEmpty()){
            requireView().findViewById<ViewFlipper>(ViewIds.vfProfileMaintenance).displayedChild = 1
        } else {
            val totalKeys = data.size
            // Counts every entry in every response's responses list. For example, three responses
            // holding 2, 0 and 4 entries give 3 keys and 6 values, so a response with an empty
            // list adds a key but no value.
            val totalValues = data.flatMap { it.responses }.size

            requireView().findViewById<TextView>(ViewIds.tvSurveyResponseTotalKey).apply {
                text = "${getString(R.string.total_keys)} $totalKeys"
            }
            requireView().findViewById<TextView>(ViewIds.tvSurveyResponseTotalValue).apply {
                text = "${getString(R.string.total_values)} $totalValues"
            }
            requireView().findViewById<ViewFlipper>(ViewIds.vfProfileMaintenance).displayedChild = 0
        }
    }

    /**
     * In the fragment lifecycle this runs after onViewCreated, so the toolbar and list views
     * already exist when loadProfile is called. The host must be a BaseActivity, or the casts
     * throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val coroutineContext = scopeContext
        val profileRepository =
            AppComponent.provideProfileRepository(activity as BaseActivity)
        val attributeRepository =
            AppComponent.provideAttributeRepository(activity as BaseActivity)

        presenter =
            DumpProfilePresenterImpl(this, coroutineContext, profileRepository, attributeRepository)
        // Reads the community colour before the profile is requested.
        applyThemeCommunity((activity as BaseActivity).getOnboardingCommunity())
        presenter.loadProfile()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
    }
}
