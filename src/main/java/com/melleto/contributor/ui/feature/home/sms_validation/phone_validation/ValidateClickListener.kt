/*
 * Handles debounced clicks for the phone screen, dispatching by view id to submit the number or
 * open support.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.phone_validation

import android.view.View
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.openSupport
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class ValidateClickListener(private val fragment: PhoneValidationFragment) : DebouncedClickListener() {
  override fun onClick(v: View) {
    // Clicks from views with any other id are ignored.
    when (v.id) {
      R.id.btnValidatePhoneNumber -> fragment.onValidateClicked()
      // The cast throws ClassCastException if the fragment is hosted by something other than a
      // BaseActivity.
      R.id.tvContactSupport -> (fragment.activity as BaseActivity).openSupport()
    }
  }
}
