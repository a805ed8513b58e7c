/*
 * Lists stores with their name, location, rounded distance and image, and gives each row three
 * actions. The directions action hands the row's StoreData back through the OnClick callback. The
 * call action starts a phone call only when CALL_PHONE is already granted, and otherwise asks for
 * that permission. The share action opens a WhatsApp chat link. The list is private, so nothing
 * outside the adapter can replace it.
 */
package com.welnerio.pharmacy.adapter

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.activity.StoreLocatorActivity
import com.welnerio.pharmacy.models.StoreData

import java.util.ArrayList

import kotlin.math.roundToInt

class StoreLocatorAdapter(
    private val context: StoreLocatorActivity,
    private var storeList: ArrayList<StoreData>,
    private val onClick: OnClick
) :
    RecyclerView.Adapter<StoreLocatorAdapter.ViewHolder>() {

    /**
     * Only the directions button uses this callback, and it receives the whole StoreData of the
     * tapped row.
     */
    interface OnClick {
        fun onClickEvent(storeData: StoreData)
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivStore: ImageView = view.findViewById(R.id.ivStore)
        val tvStoreTitle: TextView = view.findViewById(R.id.tvStoreTitle)
        val tvStoreDistance: TextView = view.findViewById(R.id.tvStoreDistance)
        val tvStoreAddress: TextView = view.findViewById(R.id.tvStoreAddress)
        val getDirection: TextView = view.findViewById(R.id.getDirection)
        val callStore: TextView = view.findViewById(R.id.callStore)
        val sharePrescription: TextView = view.findViewById(R.id.sharePrescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_store_layout, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return storeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = storeList[position]
        // capitalize uppercases only the first character, so "green pharmacy" becomes "Green
        // pharmacy".
        holder.tvStoreTitle.text = data.name.capitalize()
        // Only the city's first letter changes, because capitalize runs on the whole joined string
        // and not on each part.
        holder.tvStoreAddress.text = "${data.city}, ${data.state}, ${data.pincode}".capitalize()
        // roundToInt rounds to the nearest whole number with ties going up, so 2.4 shows "2 Kms
        // Away" and 2.5 shows "3 Kms Away". A NaN distance would throw.
        holder.tvStoreDistance.text = "${data.distance.roundToInt()} Kms Away"
        // If the image fails to load, the app tag drawable is shown in its place.
        Glide.with(context).load(data.image).error(R.drawable.ic_app_tag_mark).into(holder.ivStore)
        holder.getDirection.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                onClick.onClickEvent(data)
            }
        })
        holder.callStore.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val intent=Intent(Intent.ACTION_CALL, Uri.parse("tel:${data.contact}"))
                // Without the permission, no call is placed; the request uses code 1000, and this
                // listener does not retry the call afterwards.
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    context.startActivity(intent)
                } else {
                    ActivityCompat.requestPermissions(
                        context,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        1000
                    )
                }
            }

        })
        holder.sharePrescription.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // Falls back to the store's phone number when no WhatsApp number is set
                val url = "https://api.whatsapp.com/send?phone=+91${if (data.whatsappContact.isNullOrBlank()) data.contact else data.whatsappContact}"
                // The chosen number is placed right after +91, so a stored 9876543210 becomes
                // phone=+919876543210.
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                context.startActivity(i)
            }

        })
    }

}
