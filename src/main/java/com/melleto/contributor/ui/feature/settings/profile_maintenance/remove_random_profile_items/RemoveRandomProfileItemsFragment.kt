/*
 * Runs a removal of profile items through RemoveRandomProfileItemsPresenterImpl and shows its
 * progress. Once the host activity is created, the presenter is built on the activity's profile
 * repository and started. It reports back through showOngoingOperation and showItemsRemoved, which
 * write into two text views. Toolbar setup happens in onViewReady, and the back-arrow listener is
 * attached in setupListeners.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance.remove_random_profile_items

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.SettingsActivity

class RemoveRandomProfileItemsFragment :
    BaseFragment(),
    RemoveRandomProfileItemsView {

    lateinit var presenter: RemoveRandomProfileItemsPresenter


    /**
     * Fallback colour, replaced in onViewCreated by the onboarding community's primary colour.
     */
    private var primaryColor: String? = "#5D38FA"

    override fun getLayoutId(): Int = R.layout.fragment_remove_random_profile_items

    override fun getScreenName(): String? = null

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).apply {
            setOnClickListener { navigateUp() }
        }
    }

    /**
     * Throws ClassCastException if the host is not a SettingsActivity.
     */
    private fun navigateUp() {
        (activity as SettingsActivity).onBackPressed()
    }

    /**
     * The presenter is created only here, so any presenter use before this point throws on the
     * lateinit field.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val coroutineContext = scopeContext

        val profileRepository =
            AppComponent.provideProfileRepository(activity as BaseActivity)
        presenter =
            RemoveRandomProfileItemsPresenterImpl(this, coroutineContext, profileRepository)
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        primaryColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary

    }

    override fun onViewReady() {
        setupToolbar()

    }

    /**
     * text is a string resource id, so setText(Int) looks up the string. The safe call makes this
     * do nothing once the view is gone.
     */
    override fun showOngoingOperation(text: Int) {
        view?.findViewById<TextView>(ViewIds.tvOngoingOperation)?.apply {
            setText(text)
        }
    }

    /**
     * Shows the removed items as the presenter formats them. Nothing happens if the view has been
     * destroyed.
     */
    override fun showItemsRemoved(deletedProfileItems: String) {
        view?.findViewById<TextView>(ViewIds.tvItemsRemoved)?.apply {
            text = deletedProfileItems
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).apply {
            text = getString(R.string.label_delete_random_profile_items)
        }
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).apply {
            visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).apply {
            visibility = View.VISIBLE
        }
    }
}
