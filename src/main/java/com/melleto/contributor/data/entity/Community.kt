/*
 * Defines the community record that is read from JSON through Gson, stored as one Room row in
 * COMMUNITY_SLUG, and passed between Android components as a Parcelable. The three nested property
 * classes are embedded, so their columns are flattened into the same row. Each class has a Parcel
 * constructor that must read fields in exactly the order its writeToParcel writes them. The two
 * leading flags are local state with defaults and have no SerializedName.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "COMMUNITY_SLUG")
data class Community(
    @ColumnInfo(name = "IS_CURRENT_FOR_ONBOARDING") var isCurrentForOnBoarding: Boolean = false,
    @ColumnInfo(name = "IS_CANCELABLE") var isCancelable: Boolean = true,
    @ColumnInfo(name = "ACCESS") val access: String,
    @SerializedName("color_properties") @Embedded val colorProperties: ColorProperties,
    @SerializedName("community_id") @PrimaryKey @ColumnInfo(name = "COMMUNITY_ID") val communityId: Int,
    @SerializedName("image_properties") @Embedded val imageProperties: ImageProperties,
    @ColumnInfo(name = "NAME") val name: String,
    @SerializedName("redemption_type") @ColumnInfo(name = "REDEMPTION_TYPE") val redemptionType: String,
    @SerializedName("royalty_percentage_from_rate") @ColumnInfo(
        name = "ROYALTY_PERCENTAGE_FROM_RATE"
    ) val royaltyPercentageFromRate: String,
    @ColumnInfo(name = "SLUG") val slug: String,
    @SerializedName("text_properties") @Embedded val textProperties: TextProperties

) : Parcelable {

    /**
     * This mirrors writeToParcel step by step: two ints decoded as booleans, then access,
     * colorProperties, communityId, and so on. Reordering either side shifts every later read onto
     * the wrong field. Each !! throws if the parcel holds null at that slot.
     */
    constructor(source: Parcel) : this(
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString()!!,
        source.readParcelable<ColorProperties>(ColorProperties::class.java.classLoader)!!,
        source.readInt(),
        source.readParcelable<ImageProperties>(ImageProperties::class.java.classLoader)!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readParcelable<TextProperties>(TextProperties::class.java.classLoader)!!
    )

    /**
     * Strings and nested parcelables are written without null markers of their own, so a null here
     * would only surface as a failure in the Parcel constructor on the reading side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Parcel has no boolean write in this code path, so each flag goes out as 1 or 0. For
        // example, isCancelable = false writes 0, and the reader rebuilds it as 1 == 0, which is
        // false.
        writeInt(if (isCurrentForOnBoarding) 1 else 0)
        writeInt(if (isCancelable) 1 else 0)
        writeString(access)
        // The nested objects are written with flags 0 and read back through their own CREATOR,
        // found with the nested class's class loader.
        writeParcelable(colorProperties, 0)
        writeInt(communityId)
        writeParcelable(imageProperties, 0)
        writeString(name)
        writeString(redemptionType)
        writeString(royaltyPercentageFromRate)
        writeString(slug)
        writeParcelable(textProperties, 0)
    }

    /**
     * Returning 0 declares that no file descriptors are carried in the parcel.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Community> = object : Parcelable.Creator<Community> {
            override fun createFromParcel(source: Parcel): Community = Community(source)
            // The returned array is filled with nulls, and callers fill the slots.
            override fun newArray(size: Int): Array<Community?> = arrayOfNulls(size)
        }
    }

    /**
     * These six colour strings become columns of the community row. pill and primary have no
     * SerializedName, so Gson matches them by their Kotlin field names.
     */
    data class ColorProperties(
        @SerializedName("intro_screen_background") @ColumnInfo(name = "INTRO_SCREEN_BACKGROUND") val introScreenBackground: String,
        @SerializedName("intro_screen_button") @ColumnInfo(name = "INTRO_SCREEN_BUTTON") val introScreenButton: String,
        @SerializedName("intro_screen_button_text") @ColumnInfo(name = "INTRO_SCREEN_BUTTON_TEXT") val introScreenButtonText: String,
        @SerializedName("intro_screen_text") @ColumnInfo(name = "INTRO_SCREEN_TEXT")  val introScreenText: String,
        @ColumnInfo(name = "PILL") val pill: String,
        @ColumnInfo(name = "PRIMARY") val primary: String
    ) : Parcelable {
        /**
         * This reads six strings in the same order as writeToParcel below, with no null handling.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
        )

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(introScreenBackground)
            writeString(introScreenButton)
            writeString(introScreenButtonText)
            writeString(introScreenText)
            writeString(pill)
            writeString(primary)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ColorProperties> =
                object : Parcelable.Creator<ColorProperties> {
                    override fun createFromParcel(source: Parcel): ColorProperties =
                        ColorProperties(source)

                    override fun newArray(size: Int): Array<ColorProperties?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * These image strings are embedded as four columns. logo is matched by Gson under its own
     * field name.
     */
    data class ImageProperties(
        @ColumnInfo(name = "LOGO") val logo: String,
        @SerializedName("logo_dark_background") @ColumnInfo(name = "LOGO_DARK_BACKGROUND") val logoDarkBackground: String,
        @SerializedName("logo_intro_screen") @ColumnInfo(name = "LOGO_INTRO_SCREEN") val logoIntroScreen: String,
        @SerializedName("welcome_card") @ColumnInfo(name = "WELCOME_CARD") val welcomeCard: String
    ) : Parcelable {
        /**
         * This reads the four strings in the order logo, logoDarkBackground, logoIntroScreen,
         * welcomeCard. That order must match writeToParcel.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
        )

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(logo)
            writeString(logoDarkBackground)
            writeString(logoIntroScreen)
            writeString(welcomeCard)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ImageProperties> =
                object : Parcelable.Creator<ImageProperties> {
                    override fun createFromParcel(source: Parcel): ImageProperties =
                        ImageProperties(source)

                    override fun newArray(size: Int): Array<ImageProperties?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * All five fields default to the same string, and those defaults apply when the class is built
     * from Kotlin without that argument.
     */
    data class TextProperties(
        @SerializedName("accessibility_url") @ColumnInfo(name = "ACCESSIBILITY_URL") val accessibilityUrl: String = "https://community.example/app/privacy",
        @SerializedName("contact_url")  @ColumnInfo(name = "CONTACT_URL") val contactUrl: String  = "https://community.example/app/privacy",
        @SerializedName("intro_blurb") @ColumnInfo(name = "INTRO_BLURB") val introBlurb: String  = "https://community.example/app/privacy",
        @SerializedName("privacy_policy_url") @ColumnInfo(name = "PRIVACY_POLICY_URL") val privacyPolicyUrl: String  = "https://community.example/app/privacy",
        @SerializedName("terms_of_service_url") @ColumnInfo(name = "TERMS_OF_SERVICE_URL") val termsOfServiceUrl: String  = "https://community.example/app/privacy"
    ) : Parcelable {
        /**
         * Defaults do not apply here, because every value comes from the parcel and a null string
         * throws on !!.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
        )

        /**
         * This write order, ending with termsOfServiceUrl, is the order the Parcel constructor
         * above reads back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(accessibilityUrl)
            writeString(contactUrl)
            writeString(introBlurb)
            writeString(privacyPolicyUrl)
            writeString(termsOfServiceUrl)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TextProperties> =
                object : Parcelable.Creator<TextProperties> {
                    override fun createFromParcel(source: Parcel): TextProperties =
                        TextProperties(source)

                    override fun newArray(size: Int): Array<TextProperties?> = arrayOfNulls(size)
                }
        }
    }
}
