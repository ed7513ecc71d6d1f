/*
 * Carries the welcome card's community, demographics, location and phone validation state across
 * Android Parcels. writeToParcel writes seven values in a fixed order, and the Parcel constructor
 * (reached through CREATOR) reads them back in that same order, so adding or reordering a field
 * means changing both.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

data class UserWelcomeCardArgs(
  val communitySlug: String,
  val hasFilledBasicDemos: Boolean,
  val hasValidatedLocation: Boolean,
  val locationValidationError: String?,
  val hasValidatedPhoneNumber: Boolean,
  val phoneNumberValidationError: String?,
  var validationRewardMSr: Int?
) : Parcelable {

  /** Falls back to the default community slug when none was written. */
  constructor(source: Parcel) : this(
    source.readString() ?: "msr-community",
    1 == source.readInt(),
    1 == source.readInt(),
    source.readString(),
    1 == source.readInt(),
    source.readString(),
    source.readValue(Int::class.java.classLoader) as Int?
  )

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(communitySlug)
    // Booleans travel as 1 or 0, and the reader treats only 1 as true.
    dest.writeInt(if (hasFilledBasicDemos) 1 else 0)
    dest.writeInt(if (hasValidatedLocation) 1 else 0)
    dest.writeString(locationValidationError)
    dest.writeInt(if (hasValidatedPhoneNumber) 1 else 0)
    dest.writeString(phoneNumberValidationError)
    // writeValue keeps a null reward apart from a number, matching the nullable Int cast on read.
    dest.writeValue(validationRewardMSr)
  }

  companion object {

    @JvmField val CREATOR: Parcelable.Creator<UserWelcomeCardArgs> = object : Parcelable.Creator<UserWelcomeCardArgs> {
      override fun createFromParcel(source: Parcel): UserWelcomeCardArgs = UserWelcomeCardArgs(source)

      override fun newArray(size: Int): Array<UserWelcomeCardArgs?> {
        return arrayOfNulls(size)
      }
    }
  }
}
