/*
 * Shows an image whose Uri arrives in the launching intent, next to the text a presenter extracts
 * from it. onCreate reads the Uri, builds the presenter with this view, the activity's coroutine
 * context and the profile repository, then loads the image with Glide and asks the presenter to
 * process it. The presenter reports back through the view methods: loading state, messages, the
 * extracted text and the text area height. Coroutines launched in this context run on the main
 * thread under one supervisor job.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.details

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.getScreenSize
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.ext.toDp
import com.melleto.contributor.production.R

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

import kotlinx.android.synthetic.main.activity_text_process_details.*

import kotlin.coroutines.CoroutineContext

class TextProcessingDetailsActivity : BaseActivity(), TextProcessingDetailsView {
    /**
     * A supervisor job keeps a failed child coroutine from cancelling its siblings that share this
     * context.
     */
    private val supervisorJob = SupervisorJob()
    private val context get() = this

    lateinit var presenter: TextProcessingDetailsPresenter

    /**
     * Set once in onCreate from the intent extra; while null, no image is loaded, no processing
     * starts and the toolbar title stays empty.
     */
    var data: Uri? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_text_process_details
    }

    override fun getContainerResId(): Int {
        return R.id.flTextProcessDetail
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun setupNavigation() {
        ivNavigateUp.setOnClickListener { onBackPressed() }
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    override fun showMessage(content: String) {
        findViewById<View>(getContainerResId()).showSnackbar(
            content,
            color = getOnboardingCommunity().colorProperties.primary)
    }

    override fun getHostContext(): Context {
        return context
    }

    override val coroutineContext: CoroutineContext
        get() = supervisorJob + Dispatchers.Main

    /**
     * The same boolean extra is formatted into the label as "true" or "false" and also picks the
     * colour. The span runs from two characters after the first colon to the end; if the text were
     * "Result: true", the colon sits at 6, so indices 8 to 12 ("true") are coloured.
     */
    override fun showProcessedText(processedText: String) {
        var textValidationResult = SpannableString(getString(
            R.string.label_formatter_text_validation_result,
            intent.getBooleanExtra("EXTRA_ARGUMENTS_TEXT_VALIDATION_RESULT", false).toString()))
        if (intent.getBooleanExtra("EXTRA_ARGUMENTS_TEXT_VALIDATION_RESULT", false)) {
            textValidationResult.setSpan(ForegroundColorSpan(Color.GREEN),
                (textValidationResult.indexOf(":") + 2),
                textValidationResult.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        } else {
            textValidationResult.setSpan(ForegroundColorSpan(Color.RED),
                (textValidationResult.indexOf(":") + 2),
                textValidationResult.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        tvTextValidationStatus.setText(textValidationResult, TextView.BufferType.SPANNABLE)
        // Safe call: an absent view skips setting the text.
        tvTextProcessed?.text = processedText

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the presenter exists, so both the image load and the toolbar title see the
        // same Uri.
        data = intent.getParcelableExtra<Uri>("EXTRA_ARGUMENTS_DATA")
        // The presenter must exist before processImage is called below; it gets this activity's
        // coroutine context, so its work runs on the main dispatcher.
        presenter = TextProcessingDetailsPresenterImpl(this,
            coroutineContext,
            AppComponent.provideProfileRepository(this))
        data?.let {
            // Glide caches both the source and the transformed image on disk and fits the picture
            // inside the view.
            Glide.with(ivTextProcessImage.context)
                .applyDefaultRequestOptions(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter())
                .load(it)
                .into(ivTextProcessImage)
            presenter.processImage(it)
        }
    }

    /**
     * Also fills the toolbar, then sizes the text area to 40% of the screen height after toDp; if
     * toDp yields 800, the height becomes 320.
     */
    override fun adjustProcessedTextHeight() {
        setupToolbar()
        tvTextProcessed.height =
            (getScreenSize("height").toDp(getHostContext()) * 0.4f).toInt()

    }

    fun setupToolbar() {
        ivNavigateUp.setImageResource(R.drawable.ic_close)

        // lastPathSegment is null when data is null or the Uri has no path, which leaves the title
        // empty.
        tvToolbarTitle.text = data?.lastPathSegment
        tvToolbarTitle.visibility = View.VISIBLE
    }

}
