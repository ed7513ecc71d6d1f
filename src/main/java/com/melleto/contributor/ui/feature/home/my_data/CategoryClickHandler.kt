/*
 * Opens the job screen as a profile survey for a tapped data category when the network check
 * passes, and otherwise shows the offline message as a snackbar in the fragment's primary color.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import com.melleto.contributor.data.entity.DataCategory
import com.melleto.contributor.ext.withNetworkCheck
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R

/**
 * Handles click events for category items.
 */
class CategoryClickHandler(
    private val fragment: MyDataFragment
) : CategoryClickListener {

    override fun onCategoryClicked(dataCategory: DataCategory) {
        // The fragment's context is forced non-null inside success, so a click after the fragment
        // has detached would throw.
        withNetworkCheck(
            success = {
                // Another area's screen: named by class, not linked.
                val intent = Intent().setClassName(fragment.context!!, "com.melleto.contributor.ui.feature.home.feed.job.JobActivity").apply {
                    putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "PROFILE_SURVEY")
                    putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME", "survey_category_ref")
                    // The survey is picked by the attribute name survey_category_ref paired with
                    // this category's ref.
                    putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE", dataCategory.ref)
                    putExtra("EXTRA_ARGUMENTS_REFERENCE_CATEGORY_SELECTED_COLOR", dataCategory.color)
                    putExtra("EXTRA_ARGUMENTS_SURVEY_ALREADY_COMPLETED", dataCategory.isCompleted)
                }

                fragment.startActivityForResult(intent, 106, null)
            },
            failure = {
                fragment.view?.let { view ->
                    val message = fragment.getString(R.string.message_offline_network)
                    // With no fragment view, the offline message is skipped.
                    view.showSnackbar(message, color = fragment.getPrimaryColorHex())
                }
            }
        )
    }
}
