/*
 * Shows one product's details and a list of similar products. It reads a ProductData extra named
 * "product" and, when it has an id, requests the full detail through RxJava, sending the search
 * keyword or "#" when there is none. On success the first returned detail replaces product,
 * similar products refill productList, and setProductData binds the views and builds the adapter.
 * isLoading marks a request in flight, so that a back press cancels it instead of leaving. The
 * disposable is cleared again in onDestroy.
 */
package com.welnerio.pharmacy.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.adapter.ProductAdapter
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.customeview.CustomProgressDialog
import com.welnerio.pharmacy.models.ProductData
import com.welnerio.pharmacy.models.ProductDetailResponse
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProductActivity : AppCompatActivity(),View.OnClickListener {
    private var disposable = CompositeDisposable()
    private var product: ProductData? = null
    private var progressDialog: CustomProgressDialog? = null
    private lateinit var adapter: ProductAdapter
    /**
     * Created when the activity object is built, before onCreate, and attached to the product list
     * in init.
     */
    val layoutManager = LinearLayoutManager(this)
    /**
     * True from the start of a request until its success, error or exception path; onBackPressed
     * reads it.
     */
    private var isLoading = false
    private var isLastPage = false
    private var pageNo = 1
    private var PAGE_SIZE = 50
    private var productList: ArrayList<ProductData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.product)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        progressDialog = CustomProgressDialog(this)
        progressDialog!!.setCancelable(true)
        // If the extra is missing, product stays null, no request is made and the detail views are
        // never bound.
        product = intent?.getParcelableExtra("product")

        findViewById<RelativeLayout>(R.id.rlLocalStore).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlOrderOnline).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recProduct).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recProduct).addOnScrollListener(recyclerViewOnScrollListener)
        // Without an id nothing is requested; with no keyword, "#" is sent rather than the default
        // empty string.
        if (product?.id != null){
            if (product?.search_keyword == null) {
                apiCallForProduct(product?.id!!, "#")
            } else {
                apiCallForProduct(product?.id!!, product?.search_keyword!!)
            }
        }
    }

    private fun setProductData() {
        product?.let {
            Glide.with(this).load(it.image).placeholder(R.drawable.ic_app_tag_mark)
                .into(findViewById<ImageView>(R.id.ivProduct))
            findViewById<TextView>(R.id.tvProductAuthor).text = it.category
            findViewById<TextView>(R.id.tvProductTitle).text = it.name
            findViewById<TextView>(R.id.tvProductType).text = it.composition
            // For unit "10" and dosage "mg" this shows "10 mg " with a trailing space.
            findViewById<TextView>(R.id.tvProductPriceTitle).text = "${it.unit} ${it.dosage} "
            findViewById<TextView>(R.id.tvProductPrice).text = "₹${it.price}"
            findViewById<TextView>(R.id.tvProductOffer).text = "Save Up to ${it.discount}%"
            // The description is parsed as HTML markup, so tags in it are rendered rather than
            // shown as text.
            findViewById<TextView>(R.id.productDescription).text = Html.fromHtml(it.description)
        }
        // A new adapter is built on each call from productList, which the caller has already
        // refilled, and the current product.
        adapter = ProductAdapter(this,productList,product)
        findViewById<RecyclerView>(R.id.recProduct).adapter = adapter

    }

    private fun apiCallForProduct(productId: Int, searchKeyword: String = "") {

        // Without a connection no request is made and isLoading stays false.
        if (ConnectionDetector.isConnectedToInternet(this, true)) {
            try {
                isLoading = true
                AppUtils.showAndHideDialog(progressDialog, true)
                val headerParameter = RequestParameters.getHeaderParameter(this)
                val productById = RequestParameters.getProductById(productId,searchKeyword)
                val ri = ApiClient.getClient(this).create(RequestInterface::class.java)
                // Kept in the disposable so onBackPressed and onDestroy can drop the request. The
                // call runs on the io scheduler and results arrive on the main thread.
                disposable.add(
                    ri.getProductById(headerParameter,productById)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { result: ProductDetailResponse ->
                                isLoading = false
                                AppUtils.showAndHideDialog(progressDialog, false)
                                // Only a response_code of 1 with at least one product detail
                                // changes the screen; any other result just hides the dialog.
                                if (result.response_code == 1) {
                                    val productDetail = result.product_detail
                                    if (!productDetail.isNullOrEmpty()) {
                                        // Replaces the product taken from the intent, so a later
                                        // Order Online click uses the server's link.
                                        product = productDetail[0]
                                        productList.clear()
                                        val similarProducts = result.similar_product
                                        if (similarProducts != null){
                                            for (similarProduct in similarProducts){
                                                productList.add(similarProduct)
                                            }
                                        }
                                        setProductData()
                                        // Everything arrives in this single response, so the list
                                        // is marked complete after the first successful load.
                                        isLastPage = true
                                    }
                                }
                            }
                        ) { error: Throwable ->
                            isLoading = false
                            // Shows the throwable's message, then hides the dialog; the screen
                            // keeps whatever data it had.
                            AppUtils.showToast(this, error.message)
                            AppUtils.showAndHideDialog(progressDialog, false)
                        }
                )
            } catch (e: Exception) {
                // Covers failures while building the request, such as in RequestParameters or
                // ApiClient; the dialog is hidden with no message.
                isLoading = false
                AppUtils.showAndHideDialog(progressDialog, false)
            }
        }
    }

    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object :
        RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.rlOrderOnline -> {
                // Opens the product's link through AppUtils.redirectToWeb; product is the server
                // detail once loaded, else the intent extra.
                AppUtils.redirectToWeb(this,product!!.link)
            }
            R.id.rlLocalStore -> {
                startActivity(Intent(this, StoreLocatorActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any pending request, so its callbacks no longer reach this activity's views.
        disposable.clear()
    }

    override fun onBackPressed() {
        // A back press during loading cancels the request and hides the dialog but stays on
        // screen; the next press leaves normally.
        if (isLoading) {
            isLoading = false
            AppUtils.showAndHideDialog(progressDialog, false)
            disposable.clear()
        } else {
            super.onBackPressed()
        }
    }
}
