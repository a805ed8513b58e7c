/*
 * Carries a response code and message and flattens them into an Android Parcel, with
 * createFromParcel reading values in exactly the order writeToParcel writes them.
 */
package com.welnerio.pharmacy.models

import android.os.Parcel
import android.os.Parcelable

data class InfoResponse(
        val response_code: Int?,
        val response_message: String?): Parcelable {
    companion object CREATOR : Parcelable.Creator<InfoResponse>{
        override fun createFromParcel(parcel: Parcel): InfoResponse {
            // Reads the presence flag first and reads the code only when that flag is nonzero,
            // mirroring writeToParcel.
            return InfoResponse(
                    if (parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<InfoResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Int is written as flag 1 followed by the value, or as a lone 0 for null; for
        // example, code 200 becomes 1 then 200.
        if(response_code!=null){
            parcel.writeInt(1)
            parcel.writeInt(response_code)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(response_message)
    }

}
