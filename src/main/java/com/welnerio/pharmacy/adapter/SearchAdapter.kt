/*
 * Shows product search results in a RecyclerView and opens a product detail screen when a row is
 * tapped. onCreateViewHolder inflates one row per holder, and ViewHolder looks up its views once.
 * onBindViewHolder then fills those views from productList and attaches a click handler that
 * passes the product on to ProductActivity.
 */
package com.welnerio.pharmacy.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.activity.ProductActivity
import com.welnerio.pharmacy.activity.SearchActivity
import com.welnerio.pharmacy.models.ProductData

import java.util.ArrayList

/**
 * productList is a public var, so after it is replaced or changed, the RecyclerView redraws only
 * once one of the adapter's notify methods is called.
 */
class SearchAdapter(
    private val context: SearchActivity,
    var productList: ArrayList<ProductData>,
) :
    RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    /**
     * Holds the row's view lookups so findViewById runs once per created holder rather than on
     * every rebind.
     */
    class ViewHolder(view :View):RecyclerView.ViewHolder(view){
        val ivProduct: ImageView = view.findViewById(R.id.ivProduct)
        val tvProductTitle: TextView = view.findViewById(R.id.tvProductTitle)
        val tvComposition: TextView = view.findViewById(R.id.tvComposition)
        val tvDosage: TextView = view.findViewById(R.id.tvDosage)
        val tvProductPrice: TextView = view.findViewById(R.id.tvProductPrice)
        val tvProductOffer: TextView = view.findViewById(R.id.tvProductOffer)
        val tvCategory: TextView = view.findViewById(R.id.tvCategory)
        val tvCompanyName: TextView = view.findViewById(R.id.tvCompanyName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.row_item_layout,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data=productList[position]
        holder.tvProductTitle.text=data.name
        holder.tvComposition.text=data.composition
        holder.tvDosage.text="${data.unit} ${data.dosage}"
        holder.tvProductPrice.text="₹${data.price}"
        holder.tvCategory.text=data.category
        holder.tvCompanyName.text=data.company_name
        holder.tvProductOffer.text="Save upto ${data.discount}%"
        // Glide loads the image asynchronously and replaces any earlier request on the same
        // ImageView, so a recycled row does not keep showing an old product's picture.
        Glide.with(context).load(data.image).into(holder.ivProduct)
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val intent=Intent(context,ProductActivity::class.java)
                // ProductData must be Parcelable or Serializable to match this putExtra overload,
                // and the receiving screen has to read the same "product" key.
                intent.putExtra("product",productList[position])
                context.startActivity(intent)
            }

        })
    }
}
