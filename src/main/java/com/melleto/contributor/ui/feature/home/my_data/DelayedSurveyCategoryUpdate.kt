/*
 * Acts as a no-argument callback that, 250 ms after being invoked, sets the survey's reference
 * category on a category item handler, redraws that row in the fragment's adapter and asks the
 * presenter to track progress.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.os.Handler
import com.melleto.contributor.data.api.request.StartNativeProfileSurveyRequest
import com.melleto.contributor.ui.feature.home.my_data.adapter.CategoryItemSurveyHandler

internal class DelayedSurveyCategoryUpdate(
    private val handler: CategoryItemSurveyHandler,
    private val request: StartNativeProfileSurveyRequest,
    private val fragment: MyDataFragment,
    private val index: Int
    ): () -> Unit {

    override fun invoke() = postCategoryUpdate()

    private fun postCategoryUpdate() {
        // Handler() binds to the calling thread's Looper, so invoke must run on a thread that has
        // one, such as the main thread.
        Handler().postDelayed({ updateCategoryAfterSurvey(handler, request, fragment, index) }, 250)
    }

    companion object {
        private fun updateCategoryAfterSurvey(
            handler: CategoryItemSurveyHandler,
            request: StartNativeProfileSurveyRequest,
            fragment: MyDataFragment,
            index: Int
        ) {
            handler.setSurveyCategory(request.surveyReferenceCategory)
            fragment.dataCategoryAdapter.notifyItemChanged(index)
            fragment.presenter.trackProgress("percentage")
        }
    }
}
