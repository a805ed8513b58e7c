/*
 * Shows a paged, searchable product list and loads it from the server, starting with an empty
 * query on creation. Typing or submitting search text resets paging, cancels pending requests,
 * empties the list and asks for page 1 again. The scroll listener asks for the next page when the
 * last row is visible. Paging relies on the shared fields pageNo, isLoading and isLastPage, which
 * the request callbacks, scroll listener, back handling and no-internet receiver all read or
 * reset. Before results reach the list, every non-own product whose composition matches an own
 * product gets a discount figure.
 */
package com.welnerio.pharmacy.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.adapter.SearchAdapter
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.CustomProgressDialog
import com.welnerio.pharmacy.models.ProductData
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search.*

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SearchActivity : AppCompatActivity() {

    private var progressDialog: CustomProgressDialog? = null
    /**
     * Holds the running product request; clearing it cancels that request so its response never
     * reaches the list.
     */
    private var disposable = CompositeDisposable()
    /**
     * Shared with the scroll listener, which reads visible and total item counts from it to decide
     * when to load more.
     */
    val layoutManager = LinearLayoutManager(this)
    private var pageNo = 1
    /**
     * Size of a full page; it sets the minimum list length for paging on scroll and the last-page
     * check on later pages.
     */
    private var PAGE_SIZE = 50
    private var productList = ArrayList<ProductData>()
    /**
     * True from the moment a request is built until it succeeds or fails; the scroll listener
     * loads nothing while it is set.
     */
    private var isLoading: Boolean = false
    private var isLastPage = false
    private lateinit var adapter: SearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        init()
        initBroadcast()
        initListeners()
        apiCallForProducts("")
    }

    private fun init() {
        toolbar_title.text = getString(R.string.search_medicine_title)

        toolbar.setNavigationOnClickListener {
            finish()
        }
        progressDialog = CustomProgressDialog(this)
        progressDialog?.setCancelable(true)

        recSearch.layoutManager = layoutManager
        adapter = SearchAdapter(this, productList)
        recSearch.adapter = adapter
        recSearch.addOnScrollListener(recyclerViewOnScrollListener)

        tvWriteUS.setOnClickListener {
            startActivity(Intent(this, WriteToUsActivity::class.java))
        }
    }

    /**
     * Called before any reload from page 1, so a new query does not carry over the page number or
     * a last-page flag from the previous one.
     */
    private fun resetPagination() {
        pageNo = 1
        isLoading = false
        isLastPage = false
    }

    private fun initBroadcast() {
        val intentFilter = IntentFilter(Constants.INTENT_FILTER_NO_INTERNET)
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadCastReceiver, intentFilter)
    }

    /**
     * Unregistering the receiver and cancelling the pending request keeps callbacks from touching
     * views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadCastReceiver)
        disposable.clear()
    }

    private fun initListeners() {

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the default submit handling to the SearchView after the
            // search is started.
            override fun onQueryTextSubmit(query: String?): Boolean {
                resetPagination()
                productList.clear()
                adapter.notifyDataSetChanged()
                disposable.clear()
                apiCallForProducts(query.toString())
                return false
            }

            // Runs on every keystroke; clearing the disposable first drops the previous
            // keystroke's request, so only the newest query's results fill the list.
            override fun onQueryTextChange(newText: String?): Boolean {
                resetPagination()
                disposable.clear()
                productList.clear()
                adapter.notifyDataSetChanged()
                apiCallForProducts(newText.toString())
                return true
            }
        })
    }

    /**
     * Listens on the local no-internet action registered in initBroadcast.
     */
    private val myBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reloads the unfiltered list from page 1 and ignores the text in the search field.
            resetPagination()
            apiCallForProducts("")
        }
    }

    /**
     * Shows the full-screen spinner for page 1 and the load-more label for later pages. The
     * response goes through a discount step and then into the list. Nothing happens when the
     * connection check fails.
     */
    private fun apiCallForProducts(query: String) {
        if (ConnectionDetector.isConnectedToInternet(this, true)) {
            try {
                if (pageNo <= 1)
                    pbSearchProgress.visibility = View.VISIBLE
                else if (pageNo > 1)
                    tvLoadMoreData.visibility = View.VISIBLE

                val headerData = RequestParameters.getHeaderParameter(this)
                val params = RequestParameters.getProductParameters(query, pageNo)
                val ri = ApiClient.getClient(this).create(RequestInterface::class.java)
                isLoading = true
                // Because observeOn comes before map, the discount step runs on the main thread
                // and reads productList on the same thread that changes it.
                disposable.add(ri.getProducts(headerData, params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        val oldAppData =
                            productList.filter { it.is_own.equals("1", true) }.toMutableList()

                        val list =
                            response.response_obj?.filter { it.is_own.equals("1", true) }?.toList()
                        if (list != null && list.isNotEmpty()) {
                            oldAppData.addAll(list)
                        }

                        // For other products with the same composition as an own product,
                        // store how much cheaper the own product is, in percent.
                        oldAppData.forEach { oldProduct ->
                            response.response_obj?.filter {
                                it.is_own.equals("0", false) && oldProduct.composition.equals(
                                    it.composition,
                                    true
                                )
                            }?.forEach {
                                val diff = ((it.price - oldProduct.price) / it.price) * 100
                                it.discount =
                                    DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT)).apply { roundingMode = RoundingMode.FLOOR }
                                        .format(diff)
                                        .toDouble()
                            }
                        }


                        response
                    }
                    .subscribe(
                        { response ->
                            isLoading = false
                            pbSearchProgress.visibility = View.GONE
                            tvLoadMoreData.visibility = View.GONE
                            when {
                                // The elvis binds before ==, so a null response code counts as 0
                                // and no branch runs; only the indicators are hidden.
                                response.response_code ?: 0 == 1 -> {
                                    when {
                                        !response.response_obj.isNullOrEmpty() -> {
                                            // Results hide the no-data panel and bring the list
                                            // back, if a previous empty search had swapped them.
                                            if (rlNoDataFound.visibility == View.VISIBLE) {
                                                rlNoDataFound.visibility = View.GONE
                                                rlSearch.visibility = View.VISIBLE
                                            }
                                            // Page 1 replaces the list. It never sets isLastPage,
                                            // but a first page shorter than PAGE_SIZE stops paging
                                            // through the scroll listener's length check.
                                            if (pageNo == 1) {
                                                productList.clear()
                                                productList.addAll(response.response_obj)
                                                adapter.notifyDataSetChanged()
                                            } else {
                                                productList.addAll(response.response_obj)
                                                adapter.notifyDataSetChanged()
                                                isLastPage = false
                                                // A page of exactly 50 items leaves paging open, and
                                                // one of 37 marks the end.
                                                if (response.response_obj.size % PAGE_SIZE != 0) {
                                                    isLastPage = true
                                                }
                                            }
                                        }
                                        // An empty first page clears the list and shows the
                                        // no-data panel. An empty later page only marks the end of
                                        // paging.
                                        pageNo == 1 -> {
                                            productList.clear()
                                            adapter.notifyDataSetChanged()
                                            if (rlNoDataFound.visibility == View.GONE) {
                                                rlNoDataFound.visibility = View.VISIBLE
                                                rlSearch.visibility = View.GONE
                                            }
                                        }
                                        else -> isLastPage = true
                                    }
                                }
                            }
                        }, { error ->
                            isLoading = false
                            // Errors on later pages show no toast; the failed page is asked for
                            // again on the next scroll.
                            if (pageNo == 1) {
                                AppUtils.showToast(this, error.message)
                                pbSearchProgress.visibility = View.GONE
                                tvLoadMoreData.visibility = View.GONE
                            } else {
                                tvLoadMoreData.visibility = View.GONE
                                // Undoes the increment made by the scroll listener.
                                --pageNo
                            }
                        })
                )
            } catch (e: Exception) {
                // Catches failures thrown while the request is being built, before any
                // subscription, and clears the loading state so scrolling can try again.
                isLoading = false
                pbSearchProgress.visibility = View.GONE
                tvLoadMoreData.visibility = View.GONE
            }
        }
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if (!isLoading && !isLastPage) {
                // The last visible row must reach the end of the list, the first visible position
                // must be real, since -1 means no rows, and the list must hold at least one full
                // page.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                    ++pageNo
                    // Reuses the text currently in the search field, so later pages follow the
                    // active query.
                    apiCallForProducts(searchView.query.toString())
                }
            }

        }

    }

    override fun onBackPressed() {
        // While a load is running, the first back press only cancels it and hides the indicators.
        // The next press leaves the screen.
        if (isLoading) {
            isLoading = false
            AppUtils.showAndHideDialog(progressDialog, false)
            pbSearchProgress.visibility = View.GONE
            tvLoadMoreData.visibility = View.GONE
            disposable.clear()
        } else {
            super.onBackPressed()
        }
    }
}
