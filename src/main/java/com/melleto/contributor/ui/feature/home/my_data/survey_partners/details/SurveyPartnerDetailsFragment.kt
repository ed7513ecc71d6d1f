/*
 * Shows one survey partner's details in a list and lets the user open its transactions, open its
 * legal pages or disconnect it. The partner id comes from the fragment arguments.
 * `onActivityCreated` builds the presenter and the adapter, then asks the presenter to load the
 * details, which come back through `showJobs`. The lazily built `actions` object holds three
 * callbacks that the adapter uses: a transaction click opens the transaction details screen, a
 * link click opens a web view, and a disconnect click shows a confirm dialog. Confirming calls the
 * presenter, and its answer arrives in `onDisconnectResult`.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners.details

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.ext.partnerScreenKey
import com.melleto.contributor.ext.showAlertDialog
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.toPrivacyPolicyUrl
import com.melleto.contributor.ext.toTermsAndConditionsUrl
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener
import java.util.Locale

class SurveyPartnerDetailsFragment : BaseFragment(), SurveyPartnerDetailsView {

    override fun getLayoutId() = R.layout.fragment_survey_partner_details

    // Only the supported survey partners get a screen name
    override fun getScreenName(): String? {
            // The same argument serves as the partner id. For "dynata", for example, the name
            // becomes "SURVEY_PARTNER_" plus the key from `partnerScreenKey`, then "_DETAILS".
            val briefName = arguments?.getString("EXTRA_ARGUMENTS_DATA")
            return if (briefName != null && (briefName == "dynata" || briefName == "kantar" || briefName == "pollfish")) {
                val key = arguments?.getString("EXTRA_ARGUMENTS_DATA")?.partnerScreenKey()
                String.format("%1\$s_%2\$s_%3\$s", "SURVEY_PARTNER", key, "details".uppercase(Locale.getDefault()))
            } else {
                null
            }
        }

    /**
     * Assigned in `onActivityCreated`. Any callback that reaches the presenter before then throws
     * an uninitialized-property error.
     */
    lateinit var presenter: SurveyPartnerDetailsPresenter

    /**
     * Stays null when the argument is missing. In that case nothing is loaded, and the link and
     * disconnect callbacks do nothing.
     */
    private var partnerId: String? = null

    private lateinit var surveyPartnerDetailsAdapter: SurveyPartnerDetailsAdapter

    /**
     * The default until `loadPrimaryColor` replaces it with the community's primary color. Every
     * use goes through `Color.parseColor`, so the value must be a color string that method
     * accepts.
     */
    private var primaryColor: String = "#5D38FA"

    /**
     * Only clicks on the navigate-up icon act. A null view is ignored.
     */
    private val navigateUpListener by lazy {
        object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                val id = v?.id ?: return
                when (id) {
                    R.id.ivNavigateUp -> (activity as? BaseActivity)?.onBackPressed()
                }
            }
        }
    }

    /**
     * Kept so the confirm dialog can be dismissed when the disconnect result arrives or the view
     * is destroyed.
     */
    private var dialog: AppCompatDialog? = null

    /**
     * Passed to the adapter, which calls these callbacks from its rows. Each callback is built
     * only on first use.
     */
    private val actions: SurveyPartnerDetailsActions by lazy {
        object : SurveyPartnerDetailsActions {
            override val transactionCallback by lazy {
                object : com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener { override fun onTransactionClick(transaction: WalletTransaction) {
                    // Throws if the fragment is no longer attached when a transaction row is
                    // clicked.
                    val context = this@SurveyPartnerDetailsFragment.context!!
                    // Another area's screen: named by class, not linked.
                    val activityIntent = Intent().setClassName(context, "com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity")
                    activityIntent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", 8)
                    // The request carries the tapped transaction's id together with this partner's
                    // id.
                    activityIntent.putExtra("EXTRA_ARGUMENTS_DATA", TransactionDetailRequest("connected-app", transaction.id, this@SurveyPartnerDetailsFragment.partnerId))
                    // A negative request code means no result comes back to this fragment.
                    this@SurveyPartnerDetailsFragment.startActivityForResult(activityIntent, -1, null)
                } }
            }

            override val linkCallback by lazy {
                // Only the privacy policy and terms link ids open a page. Other ids, a null
                // partner id or a null URL do nothing.
                LinkCallback { linkResId ->
                    when (linkResId) {
                        R.string.privacy_policy -> partnerId?.toPrivacyPolicyUrl()?.let {
                            openWebView(
                                it,
                                getString(R.string.privacy_policy)
                            )
                        }
                        R.string.terms_and_conditions -> partnerId?.toTermsAndConditionsUrl()?.let {
                            openWebView(
                                it,
                                getString(R.string.terms_and_conditions)
                            )
                        }
                    }
                }
            }

            override val dialogCallback by lazy {
                object : DisconnectCallback {
                    override fun showDisconnectDialog() {
                        // Stays null if the host is not a `BaseActivity`, and then the safe call
                        // below shows nothing.
                        dialog = (activity as? BaseActivity)?.let {
                            it.showAlertDialog(
                                R.string.label_disconnect_external_app_survey_partner_title,
                                getString(R.string.label_disconnect_external_app_survey_partner_message),
                                R.string.label_action_disable_survey_partner_details,
                                R.string.label_disable_data_collection_cancel,
                                Color.parseColor(primaryColor),
                                {
                                    // The confirm action starts the disconnect. The dialog stays
                                    // open until `onDisconnectResult` dismisses it.
                                    partnerId?.let {
                                        presenter.disconnectPartner(it)
                                    }
                                },
                                null
                            )
                        }
                        dialog?.show()
                    }
                }
            }
        }
    }

    override fun setupNavigateUp() {
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener(navigateUpListener)
    }

    override fun showMessage(message: Int) {
        // After the view is gone there is no view, so the message is dropped instead of throwing.
        view?.let { it.showSnackbar(getString(message), color = primaryColor) }
    }

    override fun showJobs(surveyPartnerJobsCollectionItems: MutableList<Comparable<*>>) {
        // The whole list is replaced: the old items are cleared and announced first, then the new
        // items are added and announced.
        surveyPartnerDetailsAdapter.items.clear()
        surveyPartnerDetailsAdapter.notifyDataSetChanged()
        surveyPartnerDetailsAdapter.items.addAll(surveyPartnerJobsCollectionItems)
        surveyPartnerDetailsAdapter.notifyDataSetChanged()
    }

    private fun loadArguments() {
        partnerId = arguments?.getString("EXTRA_ARGUMENTS_DATA")
    }

    private fun loadPrimaryColor() {
        // This is a hard cast, so a host that is not a `BaseActivity` throws here.
        primaryColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadArguments()
        // Built after `loadArguments` so that the partner id is ready for the load call below.
        presenter = SurveyPartnerDetailsPresenterImpl(this, scopeContext, AppComponent.provideProfileRepository(activity as BaseActivity))
        setupRecyclerView()
        partnerId?.let { presenter.loadPartnerDetails(it) }
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and takes the color as it stands now, which may still be the
        // default. Rows are filled by `showJobs`.
        surveyPartnerDetailsAdapter = SurveyPartnerDetailsAdapter(mutableListOf(), Color.parseColor(primaryColor), actions)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rvSurveyPartnerDetails)?.run {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvSurveyPartnerDetails).adapter = surveyPartnerDetailsAdapter
    }

    private fun setToolbarTitle() {
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).setText(R.string.label_survey_partners)
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE
    }

    /**
     * Opens the web view screen with the page title and URL as extras. The cast throws if the host
     * is not a `BaseActivity`.
     */
    private fun openWebView(urlEndPoint: String, title: String) {
        val context = activity as BaseActivity
        // Another area's screen: named by class, not linked.
        val intent = Intent().setClassName(context, "com.melleto.contributor.ui.feature.webview.WebViewActivity")
        intent.putExtra("WEBVIEW_TITLE", title)
        intent.putExtra("WEBVIEW_URL", urlEndPoint)
        context.startActivity(intent, null)
    }

    override fun initViews() {
        // Runs first, so the steps that follow read the community color rather than the default.
        loadPrimaryColor()
        setToolbarTitle()
    }

    override fun onDisconnectResult(updatedStatus: Boolean) {
        // Only a dialog that is still showing is dismissed. The reference is cleared either way
        // once dismissed.
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
        // A true status means the partner was disconnected, so the screen closes.
        if (updatedStatus) (activity as? BaseActivity)?.onBackPressed()
    }

    override fun showErrorSnackbar() {
        // The snackbar's action leaves the screen, since there are no details to show.
        requireView().showSnackbar(getString(R.string.error_generic_message), color = primaryColor, action = { requireActivity().onBackPressed() })

    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so the dialog does not outlive the view.
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }
}
