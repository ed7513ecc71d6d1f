/*
 * Forwards a tapped step to the host UsageSetupActivity's openStepByIndex. It does nothing when
 * the fragment is detached or hosted by another activity.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.steps

import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity

internal class StepSelectionHandler(private val fragment: DataUsageStepsFragment) : StepSelectionListener {
    override fun onStepSelected(dataUsageStep: DataUsageStep) {
        (fragment.activity as? UsageSetupActivity)?.openStepByIndex(dataUsageStep)
    }
}
