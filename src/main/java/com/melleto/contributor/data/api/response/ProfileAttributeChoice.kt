package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Represents an individual inner choice object within an attribute step.
 *
 * @property label Label to display for this choice option
 * @property value The data value for this option
 * @property standAloneLabel Label to display for this choice on its own
 */
data class ProfileAttributeChoice(
    @SerializedName("label")
    val label: String,

    @SerializedName("standalone_label")
    val standAloneLabel : String,

    @SerializedName("value")
    val value: String
)
