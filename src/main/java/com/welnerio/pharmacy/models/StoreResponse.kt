/*
 * Carries a response code, a message and a list of StoreData, and copies them to and from an
 * Android Parcel. Each nullable field is preceded by a 1 or 0 presence flag, so the private
 * constructor must read in writeToParcel's exact order.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class StoreResponse(
    val response_code: Int?,
    val response_message: String?,
    val response_obj: ArrayList<StoreData>?
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        response_code = parcel.run { if (readInt() != 0) readInt() else null },
        response_message = parcel.readString(),
        response_obj = if (parcel.readInt() != 0) parcel.run {
            val size = readInt()
            val list = ArrayList<StoreData>(size)
            repeat(size) {
                // Items are written with writeSerializable, so each one is read back with
                // readSerializable and cast. The cast throws if the parcel holds anything else at
                // that position.
                list.add(readSerializable() as StoreData)
            }
            list
        } else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (response_code != null) {
                writeInt(1)
                writeInt(response_code)
            } else writeInt(0)
            writeString(response_message)
            if (response_obj != null) {
                writeInt(1)
                writeInt(response_obj.size)
                response_obj.forEach { writeSerializable(it) }
            } else writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<StoreResponse> {
        override fun createFromParcel(parcel: Parcel) = StoreResponse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<StoreResponse>(size)
    }
}
