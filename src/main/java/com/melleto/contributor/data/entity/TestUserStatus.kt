/*
 * Wraps the nullable is_test_user flag, which Gson binds by its serialized name.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class TestUserStatus(@SerializedName("is_test_user") var isTestUser:Boolean?)
