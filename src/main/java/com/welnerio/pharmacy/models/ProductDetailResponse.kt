/*
 * Bundles a response code, a message, a list of product details and a list of similar products,
 * and flattens them all into one Android Parcel. Each nullable field gets a presence flag, and
 * each list is written as a count followed by its products. Those products go through
 * ProductData's own parcel methods, so every item shares the same parcel stream.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class ProductDetailResponse(
        val response_code: Int?,
        val response_message: String?,
        val product_detail: ArrayList<ProductData>?,
        val similar_product: ArrayList<ProductData>?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<ProductDetailResponse>{
        override fun createFromParcel(parcel: Parcel): ProductDetailResponse {
            return ProductDetailResponse(
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt()==0) null else {
                        ArrayList<ProductData>().apply {
                            // Reads exactly as many products as the stored count; an empty list is
                            // written as 1 then 0 and comes back as an empty, non-null list.
                            repeat(parcel.readInt()) {this.add(ProductData.CREATOR.createFromParcel(parcel))}

                        }
                    },
                    if (parcel.readInt()==0) null else {
                        ArrayList<ProductData>().apply {
                            repeat(parcel.readInt()) {this.add(ProductData.CREATOR.createFromParcel(parcel))}

                        }
                    })
        }

        override fun newArray(size: Int): Array<ProductDetailResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (response_code!=null){
            parcel.writeInt(1)
            parcel.writeInt(response_code)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(response_message)
        if (product_detail!=null){
            parcel.writeInt(1)
            parcel.writeInt(product_detail.size)
            product_detail.forEach {  it.writeToParcel(parcel,0) }
        }else{
            parcel.writeInt(0)
        }

        // similar_product must come after product_detail, because createFromParcel reads the two
        // lists in that order.
        if (similar_product!=null){
            parcel.writeInt(1)
            parcel.writeInt(similar_product.size)
            similar_product.forEach {  it.writeToParcel(parcel,0) }
        }else{
            parcel.writeInt(0)
        }
    }
}
