/*
 * Shows the connected apps of one group, named by the "EXTRA_ARGUMENTS_DATA" argument, in a list
 * that a ConnectedAppsPresenterImpl fills through showSurveyPartners. Taps on list items reach
 * ConnectedAppActionRouter. Partner-type items go to the presenter, whose openConnectedApp
 * callback starts SurveyPartnersActivity with request code 115. Facebook and LinkedIn items start
 * SocialVerificationActivity with request code 301. When either screen returns, onActivityResult
 * reloads the list, as onForegrounded also does.
 */
package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.social.SocialVerificationActivity
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity
import kotlinx.android.synthetic.main.fragment_connected_apps.*
import java.util.Locale

class ConnectedAppFragment : BaseFragment(), ConnectedAppsView {

    /**
     * Hex color used for snackbars and passed to the adapter. loadPrimaryColor overwrites it, but
     * the adapter only gets the value current when setupRecyclerView runs.
     */
    private var primaryColor = "#5D38FA"
    /**
     * Group key such as "survey-partners". When it is null, loadConnectedApps does nothing and the
     * toolbar title is "".
     */
    private var argumentData: String? = null
    private lateinit var connectedAppAdapter: ConnectedAppsAdapter
    /**
     * Lateinit and assigned in onActivityCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: ConnectedAppsPresenter
    private val navigateUpListener by lazy { NavigateUpListener() }
    private val actionListener by lazy { ConnectedAppActionRouter() }

    override fun getLayoutId() = R.layout.fragment_connected_apps

    /**
     * Builds "CONNECTED_APPS_" plus the group's label upper-cased with the device locale, so the
     * result depends on language; a label "Partners" gives "CONNECTED_APPS_PARTNERS". Any other
     * group, "app-and-browser" included, gives null.
     */
    override fun getScreenName(): String? {
        return when (arguments?.getString("EXTRA_ARGUMENTS_DATA")) {
            "profile-validation" -> String.format(
                "CONNECTED_APPS_%1\$s",
                getString(R.string.label_connected_app_group_profile_validation).uppercase(
                    Locale.getDefault()
                )
            )
            "survey-partners" -> String.format(
                "CONNECTED_APPS_%1\$s",
                getString(R.string.label_connected_app_group_survey_partners).uppercase(
                    Locale.getDefault()
                )
            )
            else -> null
        }
    }

    /**
     * The order matters: the adapter must exist before loadConnectedApps, because its result lands
     * in showSurveyPartners, which uses connectedAppAdapter, and loadConnectedApps needs
     * argumentData set by readArguments.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        presenter = ConnectedAppsPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(
                activity as BaseActivity
            )
        )
        setupRecyclerView()
        loadConnectedApps()
    }

    override fun setupViews() {
        loadPrimaryColor()
        setupToolbarTitle()
    }

    override fun bindNavigateUp() {
        ivNavigateUp.setOnClickListener(navigateUpListener)
    }

    override fun onForegrounded() {
        loadConnectedApps()
    }

    /**
     * Only the four partner types open a screen. The item's type goes as "EXTRA_ARGUMENTS_DATA"
     * and actionType as the bundle type. For any other type nothing opens, but the loader is still
     * hidden.
     */
    override fun openConnectedApp(actionType: String, connectedAppItem: ConnectedApps) {
        when (connectedAppItem.type) {
            "precision", "dynata", "kantar", "pollfish" -> {
                val intent = Intent(context!!, SurveyPartnersActivity::class.java)
                intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", actionType)
                intent.putExtra("EXTRA_ARGUMENTS_DATA", connectedAppItem.type)
                startActivityForResult(intent, 115)
            }
        }
        hideLoader()
    }

    /**
     * Replaces the whole list rather than merging it, so an empty list leaves the screen empty.
     */
    override fun showSurveyPartners(surveyPartners: List<ConnectedApps>) {
        connectedAppAdapter.items.clear()
        connectedAppAdapter.notifyDataSetChanged()
        connectedAppAdapter.items.addAll(surveyPartners)
        connectedAppAdapter.notifyDataSetChanged()
        hideLoader()
    }

    override fun showMessage(message: Int) {
        view?.showSnackbar(message = getString(message), color = primaryColor)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload after returning from the survey partner (115) or social verification (301) screen
        if (requestCode == 115 || requestCode == 301) onForegrounded()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The label of a group of connected apps, or of the app-and-browser type (the toolbar's title, My data's rows), "" for any other. */
        fun groupLabel(context: Context, group: String?) = when (group) {
            "profile-validation" -> context.getString(R.string.label_connected_app_group_profile_validation)
            "survey-partners" -> context.getString(R.string.label_connected_app_group_survey_partners)
            "app-and-browser" -> context.getString(R.string.label_usage_collection_details_title)
            else -> ""
        }
    }

    private fun readArguments() {
        argumentData = arguments?.getString("EXTRA_ARGUMENTS_DATA")
    }

    private fun setupRecyclerView() {
        connectedAppAdapter = ConnectedAppsAdapter(mutableListOf(), primaryColor, actionListener)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvConnectedApps?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
        }
        rvConnectedApps.adapter = connectedAppAdapter
    }

    private fun loadPrimaryColor() {
        primaryColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
    }

    private fun setupToolbarTitle() {
        val title = groupLabel(requireContext(), argumentData)
        tvToolbarTitle.text = title
        tvToolbarTitle.visibility = View.VISIBLE
    }

    /**
     * Runs both on the first load and on every foregrounding or return from a child screen; it
     * skips when no group argument was given.
     */
    private fun loadConnectedApps() {
        argumentData?.let {
            presenter.loadConnectedApps(it)
        }
    }

    /**
     * Routes adapter taps by item type. Partner types go to the presenter. "facebook" and
     * "linkedin" open social verification, passing the type as the bundle type, with request code
     * 301, which onActivityResult reloads on. Other types are ignored.
     */
    private inner class ConnectedAppActionRouter : ConnectedAppActionListener {
        override fun dispatchAction(actionType: String, item: ConnectedApps) {
            when (item.type) {
                "precision", "dynata", "kantar", "pollfish" -> {
                    presenter.onAppAction(actionType, item)
                }
                "facebook", "linkedin" -> {
                    val intent = Intent(context!!, SocialVerificationActivity::class.java)
                    intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", item.type)
                    startActivityForResult(
                        intent,
                        301
                    )
                }
            }
        }
    }

    /**
     * The debounced listener reacts only to the ivNavigateUp id, and goes back through the host
     * activity only when it is a BaseActivity.
     */
    private inner class NavigateUpListener : DebouncedClickListener() {
        override fun onDebouncedClick(view: View?) {
            when (view?.id) {
                R.id.ivNavigateUp -> {
                    (activity as? BaseActivity)?.onBackPressed()
                }
            }
        }
    }
}
