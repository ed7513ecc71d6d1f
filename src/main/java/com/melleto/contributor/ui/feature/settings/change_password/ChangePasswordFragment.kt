/*
 * Runs the change-password screen, where three password fields sit in the input group
 * cigChangePassword and one shared text watcher turns the submit button on or off. A click sends
 * the trimmed field texts to the presenter when online, or shows an offline snackbar when not. The
 * presenter, built in onActivityCreated with this fragment as its view, reports back through
 * showValidationErrors, showPasswordChangedSuccess and showError. All snackbars use themeColor,
 * which applyThemeColor replaces with the community's primary color.
 */
package com.melleto.contributor.ui.feature.settings.change_password

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.hideKeyboard
import com.melleto.contributor.ext.runIfOnline
import com.melleto.contributor.ext.setEnabledState
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.EmptyFieldsCallback
import com.melleto.contributor.helper.view.ContributorTextFieldLayout
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.SettingsActivity
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ButtonEnableTextWatcher
import kotlinx.android.synthetic.main.fragment_change_password.*

class ChangePasswordFragment : BaseFragment(), ChangePasswordView {
    // Snackbar color; it keeps this starting value until applyThemeColor stores the community's
    // primary color.
    private var themeColor = "#5D38FA"

    // Positions of the password fields inside the input group
    private var currentPasswordIndex = 0
    // buildEmptyFieldsMessage matches these against the Int in each empty-field pair, so they must
    // follow the field order inside cigChangePassword.
    private var newPasswordIndex = 1
    private var confirmPasswordIndex = 2

    // Assigned only in onActivityCreated, so a click handled before then throws
    // UninitializedPropertyAccessException.
    lateinit var presenter: ChangePasswordPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity must be a BaseActivity, or the cast throws ClassCastException.
        presenter = ChangePasswordPresenterImpl(
            this,
            scopeContext,
            AppComponent.provideProfileRepository(activity as BaseActivity)
        )
    }

    // Passes the watcher's enabled or disabled decision straight to the submit button.
    private val buttonStateListener: ButtonEnableTextWatcher.EmailValidationListener by lazy {
        object : ButtonEnableTextWatcher.EmailValidationListener {
            override fun onButtonEnabledChanged(buttonEnable: Boolean) {
                setSubmitButtonEnabled(buttonEnable)
            }
        }
    }

    private val buttonClickListener: View.OnClickListener by lazy {
        object : DebouncedClickListener() {
            override fun onClick(v: View) {
                // The debounced listener reacts only to the change-password button and ignores
                // clicks from any other view.
                if (v.id == R.id.btnChangePassword) {
                    // The texts are trimmed before they go out, so leading and trailing spaces
                    // never reach the presenter.
                    runIfOnline(isOnlineAction = {
                        val password = ctfCurrentPassword.editableField.text.toString().trim()
                        val newPassword = ctfNewPassword.editableField.text.toString().trim()
                        val confirmPassword = ctfConfirmPassword.editableField.text.toString().trim()
                        presenter.changePassword(password, newPassword, confirmPassword)
                    }, isOfflineAction = {
                        view?.showSnackbar(
                            getString(R.string.message_offline_network),
                            color = themeColor
                        )
                    })
                }
            }
        }
    }

    override fun getScreenName() = "CHANGE_PASSWORD"
    override fun getLayoutId() = R.layout.fragment_change_password

    override fun setupViews() {
        applyThemeColor(
            listOf(
                ctfCurrentPassword,
                ctfNewPassword,
                ctfConfirmPassword,
                btnChangePassword
            )
        )
        setupToolbar()
        setupTextWatchers()
    }

    override fun initViews() {
        attachClearFocusListener(llChangePassword)
        setupEditorActions()
        btnChangePassword.setOnClickListener(buttonClickListener)
    }

    private fun setupTextWatchers() {
        // The validator gives getEmptyFields the fields it receives and every
        // ContributorTextFieldLayout child of the group. It then turns the resulting (field,
        // index) pairs into one message.
        cigChangePassword.addValidator(EmptyFieldsCallback { textFields: List<ContributorTextFieldLayout> ->
            val nonEmptyTextFields =
                cigChangePassword.children.filter { it is ContributorTextFieldLayout }.toList()
            return@EmptyFieldsCallback AppUtils.getEmptyFields(
                textFields,
                nonEmptyTextFields
            ).buildEmptyFieldsMessage()
        })
        // One watcher is shared by all three fields, so it can decide on the button from every
        // field at once.
        val textWatcher =
            ButtonEnableTextWatcher(cigChangePassword.textFields, buttonStateListener)
        cigChangePassword.textFields.forEach { it.addTextChangedListener(textWatcher) }
    }

    private fun applyThemeColor(views: List<View>) {
        (activity as BaseActivity).getOnboardingCommunity().colorProperties.apply {
            themeColor = primary
            views.forEach {
                AppUtils.applyCommunityThemeForTextFields(it, themeColor)
            }
        }
    }

    private fun setupToolbar() {
        toolbarChangePassword.title = getString(R.string.label_settings_action_change_password)
        // Pressing the close icon goes back through SettingsActivity, so this fragment must be
        // hosted there.
        toolbarChangePassword.setNavigationIcon(R.drawable.ic_close)
        val typeface =
            ResourcesCompat.getFont(requireContext(), R.font.proximanova_bold)
        toolbarChangePassword.setNavigationOnClickListener {
            (activity as SettingsActivity).onBackPressed()
        }
        // Both title states use the same bold font, so the title does not change typeface as the
        // toolbar collapses.
        collapsing_toolbar.setCollapsedTitleTypeface(typeface)
        collapsing_toolbar.setExpandedTitleTypeface(typeface)
    }

    override fun showValidationErrors(validationHash: HashMap<String, Int>) {
        // Only the "password" key is handled, and its Int value is not read. It moves focus to the
        // confirm field and shows the mismatch error, while any other key is ignored.
        if (validationHash.containsKey("password")) {
            ctfConfirmPassword.editableField.requestFocus()
            ctfConfirmPassword.applyState(2)
            cigChangePassword.showError(getString(R.string.error_password_dont_match))
        }
    }

    override fun showPasswordChangedSuccess() {
        // The snackbar's action leaves the screen through the activity's back handling.
        view?.showSnackbar(getString(R.string.change_password_successfully),
            action = { (activity as SettingsActivity).onBackPressed() },
            color = themeColor
        )
    }

    // Turns the string resource id into text, then uses the String overload.
    override fun showError(operationResult: Int) = showError(getString(operationResult))

    override fun showError(message: String) {
        // When the fragment has no view, nothing is shown.
        view?.showSnackbar(message, color = themeColor)
    }

    private fun setSubmitButtonEnabled(buttonEnable: Boolean) {
        btnChangePassword.setEnabledState(buttonEnable)
    }

    // Picks the error message naming which of the password fields are empty
    private fun List<Pair<ContributorTextFieldLayout, Int>>.buildEmptyFieldsMessage(): String =
        when {
            // With three fields, a list of three pairs means all of them are empty. Two pairs are
            // told apart by their indices: (0,1) means current and new, (1,2) means new and
            // confirm, and any other pair, such as (0,2), means current and confirm.
            this.size == cigChangePassword.textFields.size -> getString(R.string.error_current_new_confirm_password_empty)
            this.size == cigChangePassword.textFields.size - 1 -> {
                when {
                    this[0].second == currentPasswordIndex
                            && this[1].second == newPasswordIndex -> getString(R.string.error_current_new_password_empty)
                    this[0].second == newPasswordIndex &&
                            this[1].second == confirmPasswordIndex -> getString(R.string.error_new_confirm_password_empty)
                    else -> getString(R.string.error_current_confirm_password_empty)
                }
            }
            else -> when {
                // A single empty field is named from the index of its only pair.
                this[0].second == currentPasswordIndex -> {
                    getString(R.string.error_current_password_empty)
                }
                this[0].second == newPasswordIndex -> {
                    getString(R.string.error_new_password_empty)
                }
                else -> getString(R.string.error_confirm_password_empty)
            }
        }

    private fun setupEditorActions() {
        // Next on the current field moves focus to the new field, and Next on the new field moves
        // it to the confirm field.
        ctfCurrentPassword.setOnEditorListener(onNextAction = {
            ctfNewPassword.editableField.requestFocus()
        }, onDoneAction = {
            it.clearFocus()
            hideKeyboard(activity as BaseActivity)
        })

        ctfNewPassword.setOnEditorListener(onNextAction = {
            ctfConfirmPassword.editableField.requestFocus()
        }, onDoneAction = {
            it.clearFocus()
            hideKeyboard(activity as BaseActivity)
        })

        // On the last field, Next acts the same as Done: it clears focus and hides the keyboard.
        ctfConfirmPassword.setOnEditorListener(onNextAction = {
            it.clearFocus()
            hideKeyboard(activity as BaseActivity)
        }, onDoneAction = {
            it.clearFocus()
            hideKeyboard(activity as BaseActivity)
        })
    }
}
