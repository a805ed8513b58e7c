/*
 * Parcelable wrapper for an about-us reply: a nullable code, a message and a nested
 * AboutUsResponseObject. writeToParcel and the Parcel constructor must keep the same field order,
 * since the parcel is read back sequentially.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class AboutUsResponse(
    val response_code: Int?,
    val response_message: String?,
    val response_obj: AboutUsResponseObject
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // presence marker, then the value
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        AboutUsResponseObject.CREATOR.createFromParcel(parcel)
    ) {
    }

    /**
     * A null code is written as a single 0, and a present one as 1 then the value, so 200 becomes
     * 1, 200.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (response_code != null) {
            parcel.writeInt(1)
            parcel.writeInt(response_code)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(response_message)
        // The nested fields are written inline with no class name, so the constructor reads them
        // back straight through AboutUsResponseObject.CREATOR.
        response_obj.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AboutUsResponse> {
        override fun createFromParcel(parcel: Parcel): AboutUsResponse {
            return AboutUsResponse(parcel)
        }

        override fun newArray(size: Int): Array<AboutUsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
