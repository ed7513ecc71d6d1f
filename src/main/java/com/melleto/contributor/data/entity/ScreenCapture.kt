/*
 * Gson model for one capture item: its data type and format, an optional app name, a type logo, a
 * Label, whether to show its Instructions, and an optional list of Validation rules.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class ScreenCapture(
    @SerializedName("id")
    val id: String,
    @SerializedName("data_type")
    val dataType: String,
    @SerializedName("data_format")
    val dataFormat: String,
    @SerializedName("app_name")
    val appName: String?,
    @SerializedName("data_type_logo")
    val dataTypeLogo: String,
    @SerializedName("label")
    val label: Label,
    @SerializedName("show_instructions")
    val showInstructions: Boolean,
    @SerializedName("instructions")
    val instructions: Instructions,
    @SerializedName("validation")
    val validation: List<Validation>? = null
)
