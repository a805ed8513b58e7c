/*
 * Carries a response code and message, and copies both to and from an Android Parcel.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class UpdateResponse(
    val response_code: Int?,
    val response_message: String?
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        response_code = parcel.run { if (readInt() != 0) readInt() else null },
        response_message = parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (response_code != null) {
                writeInt(1)
                writeInt(response_code)
            } else writeInt(0)
            writeString(response_message)
        }
    }

    companion object CREATOR : Parcelable.Creator<UpdateResponse> {
        override fun createFromParcel(parcel: Parcel) = UpdateResponse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UpdateResponse>(size)
    }
}
