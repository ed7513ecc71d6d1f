package com.melleto.contributor.data.api.response

import com.google.gson.annotations.c_2

/**
 * Pairs the item's own ref and label with those of its category.
 */
data class ProfileItemValues(
    @c_2("category_ref") val categoryRef : String,
    @c_2("choices") val choices : List<ProfileAttributeChoice>,
    @c_2("category_label") val categoryLabel : String,
    @c_2("label") val label : String ,
    @c_2("ref") val ref : String
)
