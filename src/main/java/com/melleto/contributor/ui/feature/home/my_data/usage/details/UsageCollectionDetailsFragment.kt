/*
 * Shows a list of usage collection items that a presenter supplies, and routes user actions to
 * other screens or back to the presenter. onActivityCreated builds the presenter around this
 * fragment and the profile repository, creates the adapter and starts the presenter. The presenter
 * then calls back with showUsageCollectionItems and onStatusUpdated. Nested listener classes keep
 * a reference to the fragment and reach its activity, presenter, color and dialog through it.
 * Looked-up views are cached in a map that is emptied when the view is destroyed.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.details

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
import com.melleto.contributor.ext.showConfirmDialog
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionClickListener
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity
import com.melleto.contributor.ui.feature.webview.WebViewActivity

class UsageCollectionDetailsFragment : BaseFragment(), UsageCollectionDetailsView {

    /**
     * Cache for findView keyed by view id; it only holds views from the current view hierarchy
     * because clearViews empties it in onDestroyView.
     */
    private val views: MutableMap<Int, View?> = mutableMapOf()

    private lateinit var usageCollectionDetailsAdapter: UsageCollectionDetailsAdapter

    override lateinit var presenter: UsageCollectionDetailsPresenter

    /**
     * Passed to Color.parseColor in setupRecyclerView and showDisableDialog, so it must hold a
     * parseable color string; setupToolbar replaces this default with the community's primary
     * color.
     */
    var primaryColor: String? = "#5D38FA"

    /**
     * Lazy, so every click on the navigate-up view is handled by one NavigateUpListener instance.
     */
    val clickListener: View.OnClickListener by lazy { NavigateUpListener(this) }

    val listenerProvider: ListenerProvider by lazy { ListenerProviderImpl(this) }

    private var dialog: AppCompatDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_usage_collection_details

    override fun getScreenName(): String = "USAGE_COLLECTION_DETAILS"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter gets this fragment as its view, so it can call showUsageCollectionItems
        // and onStatusUpdated.
        presenter = UsageCollectionDetailsPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )

        // Must run before presenter.start, because items the presenter pushes are written into the
        // adapter that this call creates.
        setupRecyclerView()
        presenter.start()
    }

    override fun setupToolbar() {
        val baseActivity = activity as BaseActivity
        // The community color replaces the default, so later parses of primaryColor use this
        // value.
        primaryColor = baseActivity.getOnboardingCommunity().colorProperties.primary
        (findView(ViewIds.tvToolbarTitle) as TextView).run {
            text = (activity as BaseActivity).hostContext
                .resources
                .getString(R.string.label_usage_collection_details_title)
            visibility = View.VISIBLE
        }
    }

    override fun setupNavigationListeners() {
        (findView(ViewIds.ivNavigateUp) as ImageView).setOnClickListener(clickListener)
    }

    override fun showUsageCollectionItems(usageCollectionItems: List<@JvmSuppressWildcards Any>) {
        // The adapter's own list is emptied and refilled rather than replaced, and each step is
        // followed by a full refresh.
        with(usageCollectionDetailsAdapter) {
            items.clear()
            notifyDataSetChanged()
            items.addAll(usageCollectionItems)
            notifyDataSetChanged()
        }
    }

    override fun onStatusUpdated(updatedStatus: Boolean) {
        // Closes the confirmation dialog that showDisableDialog stored, if it is still open, and
        // drops the reference so a later update does not dismiss it again.
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
        // Only a true status reports the toggle to the host; the safe cast skips the call when the
        // host is not UsageStartedActivity.
        if (updatedStatus) {
            (activity as? UsageStartedActivity)?.onUsageCollectionToggled(false)
        }
    }

    private fun setupRecyclerView() {
        // The adapter is created only when a color is set; a value such as "#5D38FA" becomes a
        // color int here.
        primaryColor?.let {
            usageCollectionDetailsAdapter = UsageCollectionDetailsAdapter(
                mutableListOf(),
                primaryColor = Color.parseColor(it),
                listenerProvider
            )
        }
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        with(findView(ViewIds.rvUsageDetails) as RecyclerView?) {
            this?.setHasFixedSize(true)
            this?.layoutManager = linearLayoutManager
        }
        (findView(ViewIds.rvUsageDetails) as RecyclerView).run {
            // set the custom adapter to the RecyclerView
            adapter = usageCollectionDetailsAdapter
        }
    }

    // Looks a view up by id once and caches it
    override fun findView(id: Int): View? {
        // A cached view is returned directly; on a miss the fragment's current view is searched.
        // Only non-null results are stored, so an id missing from the layout is searched again on
        // every call.
        return views[id]
            ?: with(view) { this?.findViewById<View?>(id) }?.apply {
                views[id] = this
            }
    }

    override fun clearViews() {
        views.clear()
    }

    /**
     * Dropping the cache keeps views from the destroyed hierarchy from being returned if the view
     * is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }


    /**
     * Each listener is created on first access and then reused for the life of this provider.
     */
    class ListenerProviderImpl(private val fragment: UsageCollectionDetailsFragment) :
        ListenerProvider {

        private val dataCollectionListenerLazy: Lazy<DataCollectionDialogCallback> = lazy {
            DataCollectionDialogCallbackImpl(fragment)
        }

        private val transactionListenerLazy: Lazy<TransactionClickListener> = lazy {
            TransactionSelectionListener(
                fragment
            )
        }

        override val transactionListener: TransactionClickListener
            get() = transactionListenerLazy.value

        override val dataCollectionListener: DataCollectionDialogCallback
            get() = dataCollectionListenerLazy.value

        class DataCollectionDialogCallbackImpl(private val fragment: UsageCollectionDetailsFragment) :
            DataCollectionDialogCallback {

            override fun openTermsScreen() {
                val context = fragment.activity as BaseActivity
                // WebViewActivity receives the screen title from a string resource and the page
                // address through its two extras.
                val intent = Intent(context, WebViewActivity::class.java).apply {
                    putExtra(
                        "WEBVIEW_TITLE",
                        fragment.getString(R.string.label_terms_conditions_usage_collection_details)
                    )
                    putExtra(
                        "WEBVIEW_URL",
                        "https://portal.example/app/terms"
                    )
                }
                context.startActivity(intent, null)
            }

            override fun showDisableDialog() {
                // The dialog is built only when the host is a BaseActivity; otherwise null is
                // stored below.
                val appCompatDialog = (fragment.activity as? BaseActivity)?.run {
                    showConfirmDialog(
                        this,
                        R.string.label_disable_data_collection_title,
                        fragment.getString(R.string.label_disable_data_collection_message),
                        R.string.label_disable_data_collection_ok,
                        R.string.label_disable_data_collection_cancel,
                        Color.parseColor(fragment.primaryColor),
                        {
                            // Confirming asks the presenter to turn data collection off; the
                            // presenter later reports the result through onStatusUpdated.
                            fragment.presenter.setDataCollectionEnabled(false)
                        },
                        null
                    )
                }
                // Stored on the fragment so onStatusUpdated can dismiss it once the presenter
                // answers.
                fragment.dialog = appCompatDialog
            }
        }

        class TransactionSelectionListener(private val fragment: UsageCollectionDetailsFragment) :
            TransactionClickListener {

            override fun onTransactionSelected(walletTransaction: WalletTransaction) {
                // Throws if the fragment is no longer attached to a context.
                val context = fragment.context!!
                val intent = Intent(context, TransactionDetailsActivity::class.java)
                intent.putExtra(
                    "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                    8
                )
                // The detail request combines two fixed strings with the selected transaction's
                // id.
                intent.putExtra(
                    "EXTRA_ARGUMENTS_DATA",
                    TransactionDetailRequest(
                        "connected-app",
                        walletTransaction.id,
                        "app-and-browser"
                    )
                )
                fragment.startActivityForResult(intent, -1, null)
            }
        }

    }


    class NavigateUpListener(private val fragment: UsageCollectionDetailsFragment) :
        DebouncedClickListener() {

        override fun onClick(v: View) {
            // Only the navigate-up view is handled, and it reports true to the host, the opposite
            // of the value onStatusUpdated sends.
            if (v.id == R.id.ivNavigateUp) {
                (fragment.activity as? UsageStartedActivity)?.onUsageCollectionToggled(true)
            }
        }
    }
}
