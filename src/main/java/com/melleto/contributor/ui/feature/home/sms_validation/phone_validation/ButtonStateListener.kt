/*
 * Forwards the text watcher's enable/disable decision to the fragment's validate button, reaching
 * it through the fragment's synthetic view property.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.phone_validation

import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import kotlinx.android.synthetic.main.fragment_phone_validation.*

class ButtonStateListener(private val fragment: PhoneValidationFragment) : ButtonEnableTextWatcher.EmailValidationListener {
  override fun onButtonEnabledChanged(buttonEnable: Boolean) {
    fragment.btnValidatePhoneNumber.setEnabledState(buttonEnable)
  }
}
