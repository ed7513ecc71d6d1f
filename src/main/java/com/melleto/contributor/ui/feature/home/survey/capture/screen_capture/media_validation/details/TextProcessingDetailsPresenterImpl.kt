/*
 * Fetches the text processed from a frame image and shows it. Navigation and loading are set up
 * before a coroutine asks the repository. Loading is hidden once any result arrives, and then the
 * text or an error message is shown.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.details

import android.net.Uri
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** The text processed from one frame of the recording. */
class TextProcessingDetailsPresenterImpl(
    private val view: TextProcessingDetailsView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : TextProcessingDetailsPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun processImage(imageUri: Uri) {
        view.setupNavigation()
        view.showLoading()
        scope.launch {
            val result = repository.getProcessedText(151, imageUri)
            view.hideLoading()
            // On Success, the text area's height is adjusted before the text is set. An Error
            // shows its exception message, or empty text when that message is null, and other
            // Result kinds show nothing.
            when (result) {
                is Result.Success -> {
                    view.adjustProcessedTextHeight()
                    view.showProcessedText(result.data.responseData as String)
                }
                is Result.Error -> view.showMessage(result.exception.message.orEmpty())
                else -> Unit
            }
        }
    }
}
