package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
* Represents an available category that a user's profile can be categorized into.
* */
data class ProfileFeaturedItem(
        @SerializedName("category_ref")
        val categoryRef: String,

        @SerializedName("choices")
        val choices: List<ProfileAttributeChoice>,

        @SerializedName("label")
        val label: String,

        @SerializedName("priority")
        val priority: Int,

        @SerializedName("ref")
        val ref: String
)
