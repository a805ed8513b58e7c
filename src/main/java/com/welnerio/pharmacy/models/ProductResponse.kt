/*
 * Carries a response code, a message and a list of ProductData, and copies them to and from an
 * Android Parcel. Each nullable field is written after a 1 or 0 presence flag. The private Parcel
 * constructor must therefore read fields in exactly the order writeToParcel writes them.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class ProductResponse(
    val response_code: Int?,
    val response_message: String?,
    val response_obj: ArrayList<ProductData>?
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        response_code = parcel.run { if (readInt() != 0) readInt() else null },
        response_message = parcel.readString(),
        response_obj = if (parcel.readInt() != 0) parcel.run {
            val size = readInt()
            val list = ArrayList<ProductData>(size)
            repeat(size) {
                list.add(ProductData.CREATOR.createFromParcel(parcel))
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
                response_obj.forEach { it.writeToParcel(this, 0) }
            } else writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProductResponse> {
        override fun createFromParcel(parcel: Parcel) = ProductResponse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ProductResponse>(size)
    }
}
