/*
 * Lists products on a product screen, each row showing name, composition, unit with dosage, rupee
 * price, company and image. For rows whose is_own is "0" (any case), the row is compared with
 * currentProduct and shows a savings percentage and that product's name. Other rows show the
 * product's own discount instead. Tapping a row opens a new ProductActivity that receives the
 * tapped product as its "product" extra, so product screens stack on each other.
 */
package com.welnerio.pharmacy.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.activity.ProductActivity
import com.welnerio.pharmacy.models.ProductData

/**
 * currentProduct may be null only when no row has is_own "0", since those rows dereference it with
 * !!.
 */
class ProductAdapter(
    private val context: ProductActivity,
    private val productList: ArrayList<ProductData>,
    private val currentProduct: ProductData?,

    ) :RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_product_layout,parent,false))
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data=productList[position]
        holder.tvProductTitle.text = data.name
        holder.tvComposition.text = data.composition
        holder.tvDosage.text = data.unit+" "+data.dosage
        holder.tvProductPrice.text = "₹"+data.price.toString()
        holder.tvCategory.text = data.company_name
        Glide.with(context).load(data.image).into(holder.ivProduct)
        if (data.is_own.equals("0",true)){
            holder.gpDiscount.visibility = View.VISIBLE
            holder.tvProductOffer.visibility = View.GONE
            // This is the share of this row's price saved by choosing currentProduct: with 200.0
            // and 150.0 it gives (50/200)*100 = 25, and toInt drops any fraction, so 25.6 shows as
            // 25.
            val percentageDiscount =(((data.price-currentProduct!!.price)/data.price)*100).toInt()
            holder.tvDiscount.text = "Save up to "+percentageDiscount+"%"
            // The fixed prefix is followed by the name of the product the screen is showing.
            holder.tvComapanyName.text = "With Acme "+currentProduct.name
        }else{
            // The discount value is inserted as stored, with no rounding or formatting.
            holder.tvProductOffer.text = "Upto "+data.discount+"% Save"
            holder.gpDiscount.visibility = View.GONE
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               val intent =Intent(this@ProductAdapter.context,ProductActivity::class.java)
                // The click handler reads the list at the position captured when the row was
                // bound, and the product travels as an intent extra.
                intent.putExtra("product",productList[position])
                // context is the hosting ProductActivity, so the new screen is started from that
                // screen and stacks on top of it.
                context.startActivity(intent)
            }

        })
    }
    /**
     * Holds each row's views so they are looked up once per inflated row instead of on every bind.
     */
    class ViewHolder (view: View) : RecyclerView.ViewHolder(view){
        val ivProduct: ImageView = view.findViewById(R.id.ivProduct)
        val tvProductTitle: TextView = view.findViewById(R.id.tvProductTitle)
        val tvComposition: TextView = view.findViewById(R.id.tvComposition)
        val tvDosage: TextView = view.findViewById(R.id.tvDosage)
        val tvProductPrice: TextView = view.findViewById(R.id.tvProductPrice)
        val tvProductOffer: TextView = view.findViewById(R.id.tvProductOffer)
        val tvCategory: TextView = view.findViewById(R.id.tvCategory)
        val gpDiscount: Group = view.findViewById(R.id.gpDiscount)
        val tvDiscount: TextView = view.findViewById(R.id.tvDiscount)
        val tvComapanyName: TextView = view.findViewById(R.id.tvComapanyName)
    }
}
