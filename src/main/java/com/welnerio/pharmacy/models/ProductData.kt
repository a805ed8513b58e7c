/*
 * Describes one product, with price and discount kept as mutable doubles, and copies all fourteen
 * fields into and out of an Android Parcel. createFromParcel reads fields purely by position in
 * the same order writeToParcel writes them, so any added, removed or reordered field must change
 * identically in both methods.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class ProductData(
        val id: Int,
        val name: String,
        val company_name: String,
        val composition: String,
        val category: String,
        var price: Double,
        val unit: String,
        var discount: Double,
        val dosage: String,
        val image: String,
        val is_own: String,
        val link: String,
        val description: String?,
        val search_keyword: String?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<ProductData>{
        override fun createFromParcel(parcel: Parcel): ProductData {
            // The order is id, four strings, price, one string, discount, then six strings; one
            // mismatch shifts every later field.
            return ProductData(parcel.readInt(),parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(),parcel.readDouble(),parcel.readString(),
                    parcel.readDouble(),parcel.readString(),parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<ProductData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(company_name)
        parcel.writeString(composition)
        parcel.writeString(category)
        parcel.writeDouble(price)
        parcel.writeString(unit)
        parcel.writeDouble(discount)
        parcel.writeString(dosage)
        parcel.writeString(image)
        parcel.writeString(is_own)
        parcel.writeString(link)
        // Unlike the response classes, the nullable description and search_keyword get no presence
        // flag, because writeString records null itself.
        parcel.writeString(description)
        parcel.writeString(search_keyword)
    }
}
