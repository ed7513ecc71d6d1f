/*
 * Bundles one tooltip's position, image, title, subtitle, color string and action string.
 */
package com.melleto.contributor.data.entity

import android.graphics.drawable.Drawable

data class TooltipInformation(
        val position: Int,
        val titleImage: Drawable,
        val title: String,
        val subTitle: String,
        val primaryColor: String,
        val action: String)
