/*
 * Wraps story ids that Gson sends under the "content_ids" key. It is also Parcelable, so the list
 * can travel between Android components.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class UpdateStories constructor(
        @SerializedName("content_ids") val storyIds: List<Int>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(this.storyIds)
    }

    /**
     * The cast lets readList, which takes a MutableList<Any?>, fill a fresh ArrayList<Int> with
     * the values writeList stored.
     */
    constructor(source: Parcel) : this(
            ArrayList<Int>().apply { source.readList(this as MutableList<Any?>, Int::class.java.classLoader) }
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateStories> = object : Parcelable.Creator<UpdateStories> {

            override fun createFromParcel(source: Parcel) : UpdateStories {
                return UpdateStories(source)
            }

            override fun newArray(size: Int) : Array<UpdateStories?> {
                return arrayOfNulls(size)
            }

        }
    }
}
