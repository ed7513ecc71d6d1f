/*
 * Declares the change-password call, which takes the current password, the new one and the new one
 * typed again.
 */
package com.melleto.contributor.ui.feature.settings.change_password

interface ChangePasswordPresenter {
    fun changePassword(password: String, newPassword: String, confirmPassword: String)
}
