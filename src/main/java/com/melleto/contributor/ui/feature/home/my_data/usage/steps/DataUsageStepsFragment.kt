/*
 * Lists the permission steps for usage collection and shows either a completion button or an
 * opt-out link, depending on how many steps are fully granted. A presenter is built in
 * onActivityCreated and loads the steps on every onResume. It then pushes them back through
 * showDataUsageSteps, while reloadSteps swaps in a fresh, empty adapter. The accent color is read
 * in onViewCreated, which runs before onActivityCreated, so the adapter and button styles use the
 * community color rather than the default. Button clicks and step taps go to separate handler
 * objects that pass control to the host activity.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.steps

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.domain.contract.UsagePermissionContract
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import com.quavatix.usagemonitor.android.UMSDK
import top.defaults.drawabletoolbox.DrawableBuilder
import kotlinx.android.synthetic.main.fragment_data_usage.*

class DataUsageStepsFragment : BaseFragment(), DataUsageStepsView {

    // This is assigned in onActivityCreated, which precedes onResume, so loadSteps never sees it
    // uninitialized.
    override lateinit var presenter: DataUsageStepsPresenter

    // Each listener is created lazily, once, and is reused for the fragment's lifetime.
    private val selectionListener by lazy { StepSelectionHandler(this) }

    private val clickListener by lazy { OfferButtonClickListener(this) }

    private lateinit var stepsAdapter: DataUsageStepsAdapter

    // This default is replaced in onViewCreated before it is used for styling or building the
    // adapter.
    private var accentColor = "#5D38FA"

    // The backing list is cleared and refilled in place. It can hold non-step entries, which are
    // ignored when counting readiness.
    override fun showDataUsageSteps(dataUsageStepsList: MutableList<Comparable<*>>) {
        stepsAdapter.items.apply {
            clear()
            stepsAdapter.notifyDataSetChanged()
            addAll(dataUsageStepsList)
            stepsAdapter.notifyDataSetChanged()
        }

        // A step is ready only if the contributor flag is true and the SDK reports
        // PERMISSION_GRANTED. For example, with three required permissions, three ready steps show
        // the button and two show the opt-out.
        val readyList = dataUsageStepsList.filterIsInstance<DataUsageStep>()
            .filter { it.contributorPermissionStatus && it.permissionStatus == UMSDK.PermissionStatus.PERMISSION_GRANTED }

        // Every required step granted: offer completion, otherwise the opt-out
        if (readyList.size == UsagePermissionContract.requiredPermissions().size) {
            btnSetupCompleted.visibility = View.VISIBLE
            tvDataUsageStepsNotInterested.visibility = View.GONE
        } else {
            tvDataUsageStepsNotInterested.visibility = View.VISIBLE
            btnSetupCompleted.visibility = View.GONE
        }
    }

    override fun setClickListeners() {
        tvDataUsageStepsNotInterested.setOnClickListener(clickListener)
        btnSetupCompleted.setOnClickListener(clickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        // The host must be a BaseActivity, or the cast throws ClassCastException. The presenter
        // runs its work on this fragment's coroutineContext.
        presenter = DataUsageStepsPresenterImpl(
            view = this,
            apiContext = coroutineContext,
            profileRepository = AppComponent.provideProfileRepository(activity as BaseActivity)
        )
    }

    override fun onResume() {
        super.onResume()
        presenter.loadSteps()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAccentColor()
        applyStyles()
    }

    // The new adapter starts empty and stays empty until showDataUsageSteps fills it again.
    override fun reloadSteps() {
        setupRecyclerView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_data_usage

    override fun getScreenName(): String {
        return "USAGE_COLLECTION_SETUP_STATUS"
    }

    private fun loadAccentColor() {
        // The primary value must be a string that Color.parseColor accepts. Otherwise applyStyles
        // and setupRecyclerView throw IllegalArgumentException.
        accentColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
    }

    private fun applyStyles() {
        tvDataUsageStepsNotInterested.setTextColor(Color.parseColor(accentColor))
        // The button gets 5 dp corners, a solid accent fill, and a ripple made by blending the
        // accent with a factor of 0.2.
        btnSetupCompleted.background = DrawableBuilder().rectangle()
                .cornerRadius(5.dpToPx(activity as BaseActivity))
                .solidColor(Color.parseColor(accentColor))
                .ripple()
                .rippleColor(ColorUtils2.blend(Color.parseColor(accentColor), 0.2))
                .build()
    }

    private fun setupRecyclerView() {
        // Each call builds a new adapter holding an empty list, the current accent color and the
        // shared selection handler.
        stepsAdapter = DataUsageStepsAdapter(mutableListOf(), Color.parseColor(accentColor), selectionListener)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        rvDataUsageStatus?.let {
            it.setHasFixedSize(true)
            it.layoutManager = linearLayoutManager
        }

        rvDataUsageStatus.adapter = stepsAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
