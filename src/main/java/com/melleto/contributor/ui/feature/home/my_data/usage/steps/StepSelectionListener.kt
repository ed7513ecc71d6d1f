/*
 * Receives the DataUsageStep whose row the user tapped in the steps list.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.steps

import com.melleto.contributor.data.entity.DataUsageStep

interface StepSelectionListener {
    fun onStepSelected(dataUsageStep: DataUsageStep)
}
