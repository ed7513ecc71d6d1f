/*
 * Holds one survey question definition decoded by Gson, with each property bound to a snake_case
 * JSON key through @SerializedName. Nested parts such as choices, labels, computation, widget and
 * related items map to their own entity types, while applicableIf stays a raw JsonObject, so its
 * shape is not fixed here.
 */
package com.melleto.contributor.data.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields reflectively rather than through this constructor, so a key missing from
 * the JSON can leave a non-null reference property null, and leaves Int and Boolean fields at 0
 * and false.
 */
data class ProfileSurveyCategoryItem(

    @SerializedName(value = "applicable_if")
    val applicableIf: JsonObject,
    @SerializedName(value = "choices")
    val choices: List<Choice>,
    @SerializedName(value = "choices_source")
    val choicesSource: ChoicesSource,
    @SerializedName(value = "computation")
    val computation: Computation,
    @SerializedName(value = "computed")
    val computed: Boolean,
    @SerializedName(value = "data_type")
    val dataType: String,
    @SerializedName(value = "default_targeting_label")
    val defaultTargetingLabel: Label,
    @SerializedName(value = "example_text")
    val exampleText: String,
    @SerializedName(value = "label")
    val label: Label,
    @SerializedName(value = "max")
    val max: Int,
    @SerializedName(value = "max_suffix")
    val maxSuffix: String,
    @SerializedName(value = "min")
    val min: Int,
    @SerializedName(value = "preferred_widget")
    val preferredWidget: PreferredWidget,
    @SerializedName(value = "prefix")
    val prefix: String,
    @SerializedName(value = "question")
    val question: Label,
    @SerializedName(value = "ref")
    val ref: String,
    @SerializedName(value = "related_to")
    val relatedTo: List<RelatedTo>,
    @SerializedName(value = "selection_type")
    val selectionType: String,
    @SerializedName(value = "step")
    val step: Int,
    @SerializedName(value = "suffix")
    val suffix: String,
    @SerializedName(value = "uid")
    val uid: String,
    @SerializedName(value = "valid_for")
    val validFor: List<String>,
    @SerializedName(value = "value_type")
    val valueType: String
)
