/*
 * Parcelable holder for four nullable about-us strings, written and read as four strings in one
 * fixed order.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class AboutUsResponseObject(
    val know_banner: String?,
    val about_banner: String?,
    val about: String?,
    val know: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The order must match the Parcel constructor: know_banner, about_banner, about, know.
     * writeString accepts null, so no presence marker is needed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(know_banner)
        parcel.writeString(about_banner)
        parcel.writeString(about)
        parcel.writeString(know)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Also used directly by AboutUsResponse to read this object from the middle of its parcel.
     */
    companion object CREATOR : Parcelable.Creator<AboutUsResponseObject> {
        override fun createFromParcel(parcel: Parcel): AboutUsResponseObject {
            return AboutUsResponseObject(parcel)
        }

        override fun newArray(size: Int): Array<AboutUsResponseObject?> {
            return arrayOfNulls(size)
        }
    }
}
