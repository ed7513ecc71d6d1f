/*
 * Runs the contact-support screen: a RecyclerView lists support items supplied by a presenter, FAQ
 * categories open web pages, and a feedback row submits messages through the presenter. The
 * activity creates the presenter in onCreate, builds the adapter in setupToolbar, and receives
 * rows through addPageItems, so the adapter must exist before the presenter delivers items. When
 * the launching intent carries bundle type 6, the screen waits for the list to be laid out and
 * preselects a feedback spinner entry. Feedback sent from that launch also has the transaction ID
 * from the intent folded into its category before it reaches the presenter. A successful send
 * shows a snackbar and then hides the keyboard and refreshes the adapter.
 */
package com.melleto.contributor.ui.feature.settings.contact_support

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.entity.ContactSupportFAQCategory
import com.melleto.contributor.data.entity.ContactSupportSubmitFeedback
import com.melleto.contributor.domain.contract.TransactionDetailsSupportAction
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.contact_support.adapter.ContactSupportAdapter
import com.melleto.contributor.ui.feature.settings.contact_support.view_holder.ContactSupportFeedbackViewHolder
import com.melleto.contributor.ui.feature.webview.WebViewActivity
import logging.Logger

class ContactSupportActivity : BaseActivity(), ContactSupportView {

    private val activityContext: Context = this

    /**
     * These values are compared with ContactSupportFAQCategory.index; a category whose index
     * matches none of them opens nothing.
     */
    private var paymentCategoryIndex = 0
    private val technicalIssueCategoryIndex = 1
    private val giftCardCategoryIndex = 2
    private val deleteAccountCategoryIndex = 3

    /**
     * Spinner position selected in the feedback row when the screen is opened for a transaction.
     */
    private val feedbackSpinnerIndex = 2

    /**
     * ARGB hex string used as the snackbar color for the feedback-sent message only; other
     * messages use the community's primary color.
     */
    private val highlightColor = "#de000000"

    override fun getLayoutResId() = R.layout.activity_contact_support

    override fun getScreenName() = "SUPPORT_SCREEN"

    override fun getContainerResId() = R.id.rlACtContactSupport

    private lateinit var adapter: ContactSupportAdapter

    override lateinit var presenter: ContactSupportPresenter

    /**
     * Created lazily on first access, so the listeners exist only once the adapter asks for them;
     * each one calls back into this activity.
     */
    private val listenerProvider: ContactSupportListenerProvider by lazy {
        object : ContactSupportListenerProvider {

            override val faqCategoryListener: FaqCategoryListener
                by lazy {
                    object: FaqCategoryListener {

                        override fun onCategorySelected(category: ContactSupportFAQCategory) {
                            this@ContactSupportActivity.openFaqForCategory(category)
                        }
                    }
                }

            override val submitFeedbackListener: SubmitFeedbackListener
                by lazy {
                    object: SubmitFeedbackListener {

                        override fun onSubmitFeedback(supportFeedback: SubmitSupportFeedback) {
                            // The category must be rewritten before the presenter receives the
                            // feedback, because the presenter is handed the same mutated object.
                            this@ContactSupportActivity.applyTransactionSubject(supportFeedback)
                            presenter.submitFeedback(supportFeedback)
                        }
                    }
                }
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the list still scrolls while any open
     * spinner is dismissed.
     */
    private fun onRecyclerTouched(view: View, event: MotionEvent): Boolean {
        closeFeedbackSpinner()
        return false
    }

    private fun onNavigateUpClicked(view: View) {
        closeFeedbackSpinner()
        onBackPressed()
    }

    private fun scrollToFeedbackWhenLaidOut() {
        // A missing extra yields -1, which falls to the logging branch and leaves the list
        // untouched.
        val extraArgBundleType = intent.getIntExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", -1)

        if (extraArgBundleType == 6) {
            val recyclerView = findViewById<RecyclerView>(ViewIds.rvContactSupport)

            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Global layout can fire before the list has a size; the listener waits until
                    // both dimensions are positive, then removes itself so the spinner is opened
                    // once per registration. Because addPageItems calls this method, each batch of
                    // items adds another listener.
                    if ((recyclerView.measuredWidth > 0) && (recyclerView.measuredHeight > 0)) {
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        openFeedbackSpinner()
                    }
                }
            })
        } else {
            Logger.d("Handling for future cases")
        }
    }

    private fun applyTransactionSubject(feedback: SubmitSupportFeedback) {
        val extraArgBundleType = intent.getIntExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", -1)

        if (extraArgBundleType == 6) {

            // The safe cast gives null when the extra is absent or of another type, and the
            // subject then becomes an empty string.
            val data = intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA") as? TransactionDetailsSupportAction

            val defaultCategory = feedback.category

            val subject = data?.transactionID

            // The original category and the transaction ID are passed as format arguments to the
            // string resource, and the result replaces the category.
            val updateCategory =
                getString(R.string.subject_wallet_connected_app_job_transaction_feedback, defaultCategory, subject ?: "")

            feedback.category = updateCategory
        } else {
            Logger.d("Handling for future cases")
        }
    }

    private fun openFaqForCategory(supportCategory: ContactSupportFAQCategory) {
        when (supportCategory.index) {
            paymentCategoryIndex -> openFaqWebView("app/faq/payment")
            technicalIssueCategoryIndex -> openFaqWebView("app/faq/technical-issue")
            giftCardCategoryIndex -> openFaqWebView("app/faq/gift-card")
            deleteAccountCategoryIndex -> openFaqWebView("app/faq/delete-acct")
        }
    }

    private fun closeFeedbackSpinner() {

        hideKeyboard(this)

        // The feedback row is found by item type. findViewHolderForAdapterPosition returns null
        // for a row that is not currently laid out, in which case the dismiss is skipped without
        // error.
        val indexOfFeedback = adapter.items.indexOfFirst { (it is ContactSupportSubmitFeedback) }
        if (indexOfFeedback > -1) {
            val submitFeedback =
                findViewById<RecyclerView>(ViewIds.rvContactSupport).findViewHolderForAdapterPosition(indexOfFeedback) as? ContactSupportFeedbackViewHolder
            submitFeedback?.powerSpinner?.dismiss()
        }
    }

    private fun openFeedbackSpinner() {

        val indexOfFeedback = adapter.items.indexOfFirst { (it is ContactSupportSubmitFeedback) }
        if (indexOfFeedback > -1) {
            val submitFeedback =
                findViewById<RecyclerView>(ViewIds.rvContactSupport).findViewHolderForAdapterPosition(indexOfFeedback) as? ContactSupportFeedbackViewHolder
            // Uses the same lookup as closeFeedbackSpinner, so it also does nothing when the
            // feedback row has no bound holder.
            submitFeedback?.powerSpinner?.selectItemByIndex(feedbackSpinnerIndex)
        }
    }

    private fun openFaqWebView(route: String) {
        // The WebView screen receives its title and a full URL, built by appending the category
        // route to the fixed base address.
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra(
            "WEBVIEW_TITLE",
            getString(R.string.label_support_category_faq_title)
        )
        intent.putExtra(
            "WEBVIEW_URL",
            "https://support-site.example/" + route
        )

        startActivity(intent, null)
    }

    override fun setupClickListeners() {

        findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener { onNavigateUpClicked(it) }

        // The safe call leaves the touch handler unset if the list view is not found.
        findViewById<RecyclerView>(ViewIds.rvContactSupport)?.setOnTouchListener { view, event ->
            onRecyclerTouched(view, event)
        }
    }

    override fun setupToolbar() {

        findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tvToolbarTitle).text =
            getString(R.string.label_contact_support)

        findViewById<ImageView>(ViewIds.ivNavigateUp).setImageResource(R.drawable.ic_close)

        // The adapter starts with an empty list and receives its rows later through addPageItems.
        adapter = ContactSupportAdapter(mutableListOf(),
            getOnboardingCommunity().colorProperties.primary,
            listenerProvider
        )

        findViewById<RecyclerView>(ViewIds.rvContactSupport).apply {
            layoutManager = LinearLayoutManager(this@ContactSupportActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(ContactSupportItemDecoration())
            adapter = this@ContactSupportActivity.adapter
        }
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    /**
     * Returns this activity, captured once when the field is initialized.
     */
    override fun getHostContext() = activityContext

    override fun showMessage(content: String) {

        findViewById<View>(getContainerResId())?.run {

            showSnackbar(
                message = content,
                color = getOnboardingCommunity().colorProperties.primary
            )
        }
    }

    override fun addPageItems(pageItems: List<Comparable<*>>) {
        // Items are appended rather than replaced, and the whole list is rebound because no range
        // is given to the adapter.
        adapter.items.addAll(pageItems)
        adapter.notifyDataSetChanged()

        scrollToFeedbackWhenLaidOut()
    }

    override fun showFeedbackSentMessage() {

        findViewById<View>(getContainerResId())?.run {

            val messageSent = getString(R.string.message_support_feedback_sent)

            showSnackbar(
                message = messageSent,
                color = highlightColor
            )
        }
        // The refresh is posted to the container's message queue, so it runs after the snackbar
        // has been shown instead of during this call.
        findViewById<View>(getContainerResId())?.post {
            hideKeyboardAndRefresh()
        }
    }

    private fun hideKeyboardAndRefresh() {
        // The keyboard is hidden before the adapter refresh rebinds the rows.
        hideKeyboard(this)
        adapter.refresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is built after super.onCreate and started last. Listener callbacks such as
        // feedback submission read the presenter field, so it must be assigned before they can
        // fire.
        presenter = ContactSupportPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(this)
        )

        presenter.start()
    }
}
