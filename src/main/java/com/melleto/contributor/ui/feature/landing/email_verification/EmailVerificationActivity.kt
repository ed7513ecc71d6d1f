/*
 * Hosts a single EmailVerificationFragment in the emailVerificationContainer view, taking its
 * layout and container ids from the overrides below.
 */
package com.melleto.contributor.ui.feature.landing.email_verification

import android.os.Bundle
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.production.R

class EmailVerificationActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_email_verification
    override fun getContainerResId() = R.id.emailVerificationContainer
    override fun getScreenName(): String? = null
    val activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the system is restoring this activity and re-attaches the
        // fragment it saved, so adding another here would stack a duplicate.
        if (savedInstanceState == null) addEmailVerificationFragment()
    }

    private fun addEmailVerificationFragment() {
        addFragment(
                EmailVerificationFragment(),
                EmailVerificationFragment::class.java.simpleName,
                R.id.emailVerificationContainer
        )
    }
}
