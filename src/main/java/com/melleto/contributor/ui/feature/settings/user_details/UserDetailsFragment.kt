/*
 * Shows a user's email, first name and last name and sends the edited, trimmed names to a
 * presenter for saving. onActivityCreated builds UserDetailsPresenterImpl with this fragment as
 * its view and starts it; the presenter then calls back showUser, showErrorMessage or
 * showStringMessage. initViews wires the toolbar, the community colour, keyboard navigation
 * between the name fields, an empty-field validator and text watchers that switch the update
 * button on or off. Snackbars use themeColor, so they show the default colour until
 * applyThemeToFields has run.
 */
package com.melleto.contributor.ui.feature.settings.user_details

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.EmptyFieldsCallback
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.SettingsActivity
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import kotlinx.android.synthetic.main.fragment_user_details.*

class UserDetailsFragment : BaseFragment(), UserDetailsView {

    // Assigned only in onActivityCreated, so reading it earlier throws for an uninitialised
    // lateinit property.
    override lateinit var presenter: UserDetailsPresenter

    // Compared with the second value of the first pair from AppUtils.getEmptyFields to pick the
    // first-name message.
    private val firstNameIndex = 0
    // Fallback colour, replaced by the community primary colour in applyThemeToFields.
    private var themeColor = "#5D38FA"

    // Created once, on first use in bindViews, and reacts only to the update button's id.
    private val updateClickListener: View.OnClickListener by lazy {
        object : DebouncedClickListener() {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.btnUpdateUserDetails -> {
                        // Names are trimmed first, so "  Ann " is sent as "Ann".
                        presenter.updateProfile(
                            ctfFirstName.editableField.text.toString().trim(),
                            ctfLastName.editableField.text.toString().trim()
                        )
                    }
                }
            }
        }
    }

    // Forwards each enable or disable decision from ButtonEnableTextWatcher to the update button.
    private val buttonStateListener: ButtonEnableTextWatcher.EmailValidationListener by lazy {
        object : ButtonEnableTextWatcher.EmailValidationListener {
            override fun onButtonStateChanged(enable: Boolean) {
                setUpdateButtonEnabled(enable)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_details
    }

    override fun getScreenName(): String {
        return "PERSONAL_DETAILS"
    }

    // requestType is ignored. The snackbar action goes back only when the host is a
    // SettingsActivity, because as? gives null for other hosts.
    override fun showErrorMessage(requestType: Int, message: String) {
        getView()?.showSnackbar(
            message,
            color = themeColor,
            action = {
                (activity as? SettingsActivity)?.onBackPressed()
            })
    }

    // If the watchers from addTextWatchers are already attached, setText fires them, so the button
    // state is re-evaluated for the loaded values.
    override fun showUser(user: User) {
        ctfEmail.editableField.setText(user.email)
        ctfFirstName.editableField.setText(user.firstName)
        ctfLastName.editableField.setText(user.lastName)
    }

    override fun showStringMessage(message: Int) {
        getView()?.showSnackbar(
            getString(message),
            color = themeColor
        )
    }

    override fun bindViews() {
        attachClearFocusListener(llUserDetails)
        btnUpdateUserDetails?.setOnClickListener(updateClickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Casting to BaseActivity throws if the fragment is hosted by another kind of activity.
        presenter = UserDetailsPresenterImpl(
            this, scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )
        presenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupToolbar() {
        toolbarUpdateDetails.setTitle(getString(R.string.label_edit_user_profile))
        toolbarUpdateDetails.setNavigationIcon(R.drawable.ic_close)
        val typeface =
            ResourcesCompat.getFont(requireContext(), R.font.proximanova_bold)

        // This cast is a hard one, unlike the as? in showErrorMessage, so a host other than
        // SettingsActivity throws here on tap.
        toolbarUpdateDetails.setNavigationOnClickListener {
            (activity as SettingsActivity).onBackPressed()
        }

        collapsing_toolbar.setCollapsedTitleTypeface(typeface)
        collapsing_toolbar.setExpandedTitleTypeface(typeface)

    }

    private fun addTextWatchers() {
        val fields = cigPersonalDetails.textFields
        // One watcher is shared by every field in the group, so typing in any field re-evaluates
        // the whole list.
        val emailTextWatcher = ButtonEnableTextWatcher(fields, buttonStateListener)
        fields.forEach { editText -> editText.addTextChangedListener(emailTextWatcher) }
    }

    private fun setUpdateButtonEnabled(stateEnabledDisabled: Boolean) {
        btnUpdateUserDetails.setEnabledState(stateEnabledDisabled)
    }

    override fun initViews() {
        setupToolbar()
        applyThemeToFields(listOf(ctfFirstName, ctfLastName, ctfEmail, btnUpdateUserDetails))
        // Email is shown but not editable, and updateProfile only ever gets the two names.
        ctfEmail.editableField.isFocusable = false
        ctfEmail.editableField.setEnabledState(false)

        ctfLastName.editableField.imeOptions = EditorInfo.IME_ACTION_DONE
        // The first callback moves focus to the last name. The second callback clears focus and
        // hides the keyboard.
        ctfFirstName.setOnEditorListener(
            {
                ctfLastName.editableField.requestFocus()
            },
            {
                it.clearFocus()
                (this@UserDetailsFragment.activity as BaseActivity).hideKeyboard()
            }
        )

        ctfLastName.setOnEditorListener(
            {
                it.clearFocus()
                (this@UserDetailsFragment.activity as BaseActivity).hideKeyboard()
            },
            {
                it.clearFocus()
                (this@UserDetailsFragment.activity as BaseActivity).hideKeyboard()
            }
        )

        // Collects only the ContributorTextFieldLayout children and turns the empty ones into a
        // single message.
        cigPersonalDetails.addValidator(EmptyFieldsCallback { it ->
            val inputs =
                cigPersonalDetails.children
                    .filter { it is ContributorTextFieldLayout }
                    .toList()

            val emptyFields = AppUtils.getEmptyFields(it, inputs)
            fetchEmptyFieldMessage(emptyFields)
        })


        addTextWatchers()
    }

    private fun fetchEmptyFieldMessage(emptyFields: List<Pair<ContributorTextFieldLayout, Int>>): String {
        // With three text fields, two empty ones give the combined "names empty" message.
        // Otherwise, the first empty field's index chooses the first-name or last-name message.
        return if (emptyFields.size == cigPersonalDetails.textFields.size - 1) {
            getString(R.string.error_name_group_empty)

        } else if (emptyFields[0].second == firstNameIndex) {
            getString(R.string.error_first_name_empty)

        } else {
            getString(R.string.error_last_name_empty)

        }
    }

    private fun applyThemeToFields(views: List<View>) {
        // Stores the colour for later snackbars before applying it to each view, including the
        // button.
        themeColor = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        views.forEach { v ->
            AppUtils.applyCommunityThemeForTextFields(
                v,
                themeColor
            )
        }
    }
}
