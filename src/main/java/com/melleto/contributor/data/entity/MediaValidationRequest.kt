/*
 * Bundles the media to check with its data format type, a text parameter and the validations to
 * run.
 */
package com.melleto.contributor.data.entity

data class MediaValidationRequest(val dataFormatType: String,
                                  val mediaValidationTextParameter: String,
                                  val mediaToUpload: Media,
                                  val validations: List<Validation>)
