/*
 * Parcelable reply carrying a nullable code, a message and a nullable list of banner strings. Each
 * nullable non-string field is preceded by a 1 or 0 presence marker, and writeToParcel and the
 * Parcel constructor must read and write in the same order.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class BannerResponse(
    val response_code: Int?,
    val response_message: String?,
    val response_obj: ArrayList<String>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // presence marker, then the value
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        // presence marker, then the size and the items
        if (parcel.readInt() != 0) {
            // Counts down from the written size, so a size of 3 reads three strings, while a size
            // of 0 yields an empty list that stays distinct from the null case.
            var size = parcel.readInt()
            val list = ArrayList<String?>(size)
            while (size != 0) {
                list.add(parcel.readString())
                size--
            }
            @Suppress("UNCHECKED_CAST")
            list as ArrayList<String>
        } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (response_code != null) {
            parcel.writeInt(1)
            parcel.writeInt(response_code)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(response_message)
        // A null list writes only 0; a list of "a" and "b" writes 1, 2, "a", "b".
        if (response_obj != null) {
            parcel.writeInt(1)
            parcel.writeInt(response_obj.size)
            for (item in response_obj) {
                parcel.writeString(item)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild the object when it comes out of a Bundle or Intent.
     */
    companion object CREATOR : Parcelable.Creator<BannerResponse> {
        override fun createFromParcel(parcel: Parcel): BannerResponse {
            return BannerResponse(parcel)
        }

        override fun newArray(size: Int): Array<BannerResponse?> {
            return arrayOfNulls(size)
        }
    }
}
