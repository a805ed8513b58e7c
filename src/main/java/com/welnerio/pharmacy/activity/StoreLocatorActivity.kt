/*
 * Shows a paged list of stores fetched from the API around a stored latitude and longitude, and
 * opens map directions for a tapped store. A search change, a local broadcast of
 * Constants.INTENT_FILTER_NO_INTERNET and the location step each call reloadStores, which resets
 * pageNo, isLoading and isLastPage and drops pending requests before asking for page 1. The scroll
 * listener then asks for later pages while neither flag blocks it. Replies land on the main
 * thread, replacing the list on page 1 and appending to it after that. In express mode the express
 * banners turn every three seconds until onDestroy stops them.
 */
package com.welnerio.pharmacy.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.adapter.BannerPagerAdapter
import com.welnerio.pharmacy.adapter.StoreLocatorAdapter
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.CustomProgressDialog
import com.welnerio.pharmacy.models.StoreData
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_store_locator.*

/**
 * Lists the stores nearest the device's location, loading pages of PAGE_SIZE as the user scrolls.
 * Started with isExpressDelivery, it lists only express-delivery stores under the express banners.
 */
class StoreLocatorActivity : AppCompatActivity(), StoreLocatorAdapter.OnClick {

    // Shown only while page 1 loads; later pages use the tvLoadMoreData footer instead.
    private var progressDialog: CustomProgressDialog? = null
    // Holds the request in flight; reloadStores and onDestroy clear it, so a late reply is
    // dropped.
    private var disposable = CompositeDisposable()
    // Shared with the scroll listener, which reads its child, item and first-visible counts.
    val layoutManager = LinearLayoutManager(this)
    // 1-based page number sent with each request; reloadStores resets it and the scroll listener
    // raises it.
    private var pageNo = 1
    // Only compared with the length of a reply to find the last page; it is not among the request
    // parameters.
    private var PAGE_SIZE = 50
    // The list object the adapter is built with; replies clear or extend it and then call
    // notifyDataSetChanged.
    private var storeList = ArrayList<StoreData>()
    // True from the moment a request is sent until its reply or error, so scrolling cannot ask for
    // the same page twice.
    private var isLoading = false
    private var isLastPage = false
    // Read from the intent in init; picks the title, the express flag in each request and whether
    // banners show.
    private var isExpressDelivery = false
    private lateinit var adapter: StoreLocatorAdapter
    // Set to null in onDestroy, after which the banner runnable can no longer post itself again.
    var handler: Handler? = Handler()
    var timeCounter: Runnable? = null
    // Index of the banner page last moved to; wraps to 0 after the last express banner.
    var currentIndex = 0

    // init must run before setBanners, which reads the isExpressDelivery that init sets. Without
    // the location permission, a request is made with code 1001, and onRequestPermissionsResult
    // loads the stores whatever the answer.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_locator)
        init()
        initBroadcast()
        setBanners()
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loadNearbyStores()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1001)
        }
    }

    private fun init() {
        // A missing intent or extra means the plain store locator.
        isExpressDelivery = intent?.getBooleanExtra("isExpressDelivery", false) ?: false
        toolbar_title.text = getString(if (isExpressDelivery) R.string.express_delivery_title else R.string.store_locator_title)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        progressDialog = CustomProgressDialog(this)
        progressDialog?.setCancelable(true)

        recStores.layoutManager = layoutManager
        adapter = StoreLocatorAdapter(this, storeList, this)
        recStores.adapter = adapter
        recStores.addOnScrollListener(recyclerViewOnScrollListener)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does no work of its own, because each text change has already reloaded.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Each keystroke, clearing included, restarts the list from page 1 for the new text.
            override fun onQueryTextChange(newText: String?): Boolean {
                reloadStores()
                return true
            }
        })
    }

    private fun initBroadcast() {
        val intentFilter = IntentFilter(Constants.INTENT_FILTER_NO_INTERNET)
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadCastReceiver, intentFilter)
    }

    // Created with the activity, before onCreate registers it; any such broadcast restarts the
    // list from page 1 with the current query.
    private val myBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            reloadStores()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without the permission the stores are still listed, but the request carries whatever
        // Constants.latitude/longitude hold: 0.0, 0.0 until a place is known.
        if (requestCode == 1001) loadNearbyStores()
    }

    // Checks the permission again because it is also reached after a refused request; it then
    // reloads whether or not a location was found.
    private fun loadNearbyStores() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The newest fix that any enabled provider holds
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }?.let {
                    // Written to the shared Constants, which apiCallForStores reads for every
                    // page; when no enabled provider holds a fix, the previous values stay.
                    Constants.latitude = it.latitude
                    Constants.longitude = it.longitude
                }
        }
        reloadStores()
    }

    private fun reloadStores() {
        pageNo = 1
        isLoading = false
        isLastPage = false
        // A response for an earlier query must not land in the list for this one.
        disposable.clear()
        // The current search text, empty when nothing is typed, goes with page 1.
        apiCallForStores(searchView.query.toString())
    }

    private fun apiCallForStores(query: String) {
        // When offline nothing is sent and the flags stay as reloadStores left them.
        if (ConnectionDetector.isConnectedToInternet(this, true)) {
            try {
                if (pageNo <= 1)
                    AppUtils.showAndHideDialog(progressDialog, true)
                else
                    tvLoadMoreData.visibility = View.VISIBLE

                val headerData = RequestParameters.getHeaderParameter(this)
                val params = RequestParameters.getStoreParameters(
                    query,
                    pageNo,
                    Constants.latitude.toString(),
                    Constants.longitude.toString(),
                    isExpressDelivery
                )
                val ri = ApiClient.getClient(this).create(RequestInterface::class.java)
                // Set before subscribing so a scroll during the request does not start a second
                // one.
                isLoading = true
                // Network work runs on the io scheduler and the callbacks run on the main thread,
                // where the views may be touched.
                disposable.add(ri.getStores(headerData, params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response ->
                            isLoading = false
                            AppUtils.showAndHideDialog(progressDialog, false)
                            tvLoadMoreData.visibility = View.GONE
                            // A null code counts as 0, so only code 1 changes the list; any other
                            // reply just hides the loading views.
                            if ((response.response_code ?: 0) == 1) {
                                val stores = response.response_obj.orEmpty()
                                // Page 1 replaces the list; later pages append to it.
                                if (pageNo == 1) storeList.clear()
                                storeList.addAll(stores)
                                adapter.notifyDataSetChanged()
                                // A page shorter than PAGE_SIZE is the last one.
                                isLastPage = stores.size < PAGE_SIZE
                                // An empty first page shows the no-data view in place of the store
                                // list.
                                rlNoDataFound.visibility = if (storeList.isEmpty()) View.VISIBLE else View.GONE
                                rlStores.visibility = if (storeList.isEmpty()) View.GONE else View.VISIBLE
                            }
                        }, { error ->
                            isLoading = false
                            AppUtils.showAndHideDialog(progressDialog, false)
                            tvLoadMoreData.visibility = View.GONE
                            // Only a failing first page shows a toast; a failing later page only
                            // hides the footer.
                            if (pageNo == 1) AppUtils.showToast(this, error.message)
                        })
                )
            } catch (e: Exception) {
                // An exception while building the request clears the loading state, so scrolling
                // can try again.
                isLoading = false
                AppUtils.showAndHideDialog(progressDialog, false)
                tvLoadMoreData.visibility = View.GONE
            }
        }
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // The request fires once the last item is on screen. For example, 10 visible children
            // from position 40 of 50 items give 10 + 40 = 50 >= 50, so the next page is asked for;
            // position -1, an empty list, never triggers it.
            if (!isLoading && !isLastPage && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                // Raised before the call because apiCallForStores sends the current pageNo.
                ++pageNo
                apiCallForStores(searchView.query.toString())
            }
        }
    }

    // Express delivery shows the "express" banners of the banner list it was started with.
    private fun setBanners() {
        // A missing extra gives an empty list, which hides the banners.
        val expressBanners = intent?.getStringArrayListExtra("banner").orEmpty().filter { it.contains("express") }
        if (isExpressDelivery && expressBanners.isNotEmpty()) {
            vp_banner.adapter = BannerPagerAdapter(this, ArrayList(expressBanners))
            di_banner.setViewPager(vp_banner)
            timeCounter = Runnable {
                // With three express banners, index 2 wraps to 0 and index 0 moves to 1.
                currentIndex = if (currentIndex + 1 > expressBanners.size - 1) 0 else currentIndex + 1
                vp_banner.currentItem = currentIndex
                // Posts itself again, so the turn repeats every 3000 ms until onDestroy removes
                // it.
                timeCounter?.let { handler?.postDelayed(it, 3000L) }
            }
            timeCounter?.let { handler?.postDelayed(it, 3000L) }
        } else {
            vp_banner.visibility = View.GONE
            di_banner.visibility = View.GONE
        }
    }

    override fun onClickEvent(storeData: StoreData) {
        // Opens a Google Maps directions link to the store's lat and lng through whatever app
        // handles ACTION_VIEW.
        val uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${storeData.lat},${storeData.lng}")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the banner turns and the no-internet receiver; clearing the disposable drops a
        // reply that would otherwise touch this screen's views after it is gone.
        timeCounter?.let { handler?.removeCallbacks(it) }
        handler = null
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadCastReceiver)
        disposable.clear()
    }
}
