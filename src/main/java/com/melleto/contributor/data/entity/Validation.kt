package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.ext.fromJson
import com.melleto.contributor.ext.toJson

/** Holds the type and params of a user validation. **/
data class Validation(
  @SerializedName("type") val type: String,
  @SerializedName("params") val params: JsonObject? = null
) : Parcelable, Comparable<Validation> {

  /**
   * Reads type, then params as JSON text, in writeToParcel's order. Null params come back as null;
   * the type read asserts a non-null string.
   */
  constructor(source: Parcel) : this(
    source.readString()!!,
    source.readString()!!.takeIf { it != "null" }?.fromJson(JsonObject::class.java)
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(params.toJson())
  }

  override fun describeContents(): Int = 0

  /**
   * Only type is compared, so validations differing only in params compare as 0.
   */
  override fun compareTo(other: Validation): Int =
    type.compareTo(other.type)

  companion object {

    @JvmField val CREATOR = object : Parcelable.Creator<Validation> {
      override fun createFromParcel(source: Parcel): Validation = Validation(source)

      override fun newArray(size: Int): Array<Validation?> {
        return arrayOfNulls(size)
      }
    }
  }
}
