/*
 * Community join payload that can be passed between Android components as a Parcelable; the parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class JoinCommunity(
  @SerializedName("community_slug") val communitySlug: String,
  @SerializedName("community_user_id") val communityUserId: String? = null,
  @SerializedName("join_url") val joinURL: String? = null
) : Parcelable {

  /**
   * Reads the fields in the order writeToParcel writes them; a null slug fails the !! assertion
   * and throws.
   */
  constructor(source: Parcel) : this(
    source.readString()!!,
    source.readString(),
    source.readString()
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(communitySlug)
    dest.writeString(communityUserId)
    dest.writeString(joinURL)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<JoinCommunity> = object : Parcelable.Creator<JoinCommunity> {
      override fun createFromParcel(source: Parcel): JoinCommunity = JoinCommunity(source)
      override fun newArray(size: Int): Array<JoinCommunity?> = arrayOfNulls(size)
    }
  }
}
