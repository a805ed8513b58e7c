/*
 * Presents an express-delivery screen that reuses the about-us request and its two display modes,
 * and adds a rotating banner pager plus call and chat buttons. init wires the clicks, starts the
 * fetch and calls setBanners. setBanners filters the "banner" string list from the intent down to
 * entries containing "express" and feeds them to the pager and its dot indicator. A Runnable
 * posted on handler moves the pager on every 3000 ms and reposts itself, with currentIndex as the
 * shared position. onDestroy removes that Runnable, unregisters the local broadcast receiver and
 * clears the CompositeDisposable.
 */
package com.welnerio.pharmacy.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.adapter.BannerPagerAdapter
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.CustomProgressDialog
import com.welnerio.pharmacy.customeview.DotIndicator
import com.welnerio.pharmacy.models.AboutUsResponseObject
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ExpressDeliveryActivity : AppCompatActivity(), View.OnClickListener {

    private var progressDialog: CustomProgressDialog? = null
    private var disposable:CompositeDisposable = CompositeDisposable()
    private var isForGenericMedicines = false

    /**
     * Created while the activity is built on the main thread, so the runnables posted to it also
     * run there and may touch views.
     */
    var handler: Handler ?= Handler()
    /**
     * Set by setBanners only when the intent carries a non-empty banner list; otherwise it stays
     * null and the removal in onDestroy does nothing.
     */
    var timeCounter: Runnable?=null
    /**
     * Page the rotation last selected; starts at 0, which matches the pager's first page.
     */
    var currentIndex=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_delivery)
        init()
        initBroadcast()
    }

    /**
     * Broadcast Initializing
     * Broadcast receiver to receive the action
     */
    private val myBroadCastReceiver = object : BroadcastReceiver(){
        // Only the request is repeated here; the banners are not rebuilt.
        override fun onReceive(context: Context?, intent: Intent?) {
            apiCallForExpressDeliveryData()
        }
    }

    /**
     * Broadcast Initialization
     * Through this Broadcast listeners we will get event from all over the app
     */
    private fun initBroadcast() {
        val filter = IntentFilter(Constants.INTENT_FILTER_NO_INTERNET)
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadCastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this removal the self-reposting runnable would keep firing after the activity is
        // destroyed.
        timeCounter?.let { handler?.removeCallbacks(it) }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadCastReceiver)
        disposable.clear()
    }


    /**
     * Method to init the data to be show on screen
     */
    private fun init() {
        findViewById<TextView>(R.id.toolbar_title).text=getString(R.string.express_delivery_title)

        progressDialog = CustomProgressDialog(this)
        progressDialog!!.setCancelable(true)

        isForGenericMedicines = intent?.getBooleanExtra("isForGenericMedicines",false) ?: false

        if(isForGenericMedicines){
            findViewById<LinearLayout>(R.id.llLinks).visibility=View.GONE
            findViewById<TextView>(R.id.toolbar_title).text=getString(R.string.generic_medicine)
            findViewById<TextView>(R.id.tvAboutTitle).text=getString(R.string.about_generic_medicine)
        }

//        section to perform click events of toolbar
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.corporateWebsite).setOnClickListener {
            AppUtils.redirectToWeb(this)
        }

        findViewById<TextView>(R.id.ecomWebSite).setOnClickListener {
            AppUtils.redirectToWeb(this)
        }

        findViewById<TextView>(R.id.writeToUs).setOnClickListener {
            startActivity(Intent(this, WriteToUsActivity::class.java))
            finish()
        }

        // The fetch and the banner setup do not depend on each other: banners come from the
        // intent, not from the response.
        apiCallForExpressDeliveryData()
        setBanners()
        findViewById<RelativeLayout>(R.id.rlCallNow).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.sharePrescription).setOnClickListener(this)
    }

    /**
     * Both buttons registered at the end of init route here; any other view id does nothing.
     */
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.rlCallNow-> {
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:9000000000"))
                // Without CALL_PHONE granted, the tap only requests the permission with request
                // code 1000 and places no call.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent)
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1000)
                }
            }
            R.id.sharePrescription->{
                val intent = Intent(Intent.ACTION_VIEW)
                // ACTION_VIEW with this link lets the system pick the app that handles it.
                intent.data = Uri.parse("https://api.whatsapp.com/send?phone=+919000000000")
                startActivity(intent)
            }
        }
    }

    private fun setBanners() {
        // Called from init on the main thread, so runOnUiThread runs the block right away instead
        // of queuing it.
        runOnUiThread(object : Runnable {
            override fun run() {
                val  bannerData:ArrayList<String>? = intent?.getStringArrayListExtra("banner")
                if(bannerData != null && bannerData .isNotEmpty()){
                    // Keeps only entries whose text contains "express" (case-sensitive); this runs
                    // after the emptiness check, so the result can still be empty while the pager
                    // stays visible.
                    val expressBanners = bannerData.filter {
                        it.contains("express")
                    }
                    findViewById<ViewPager>(R.id.vp_banner).adapter=BannerPagerAdapter(this@ExpressDeliveryActivity,ArrayList(expressBanners))
                    findViewById<DotIndicator>(R.id.di_banner).setViewPager(findViewById<ViewPager>(R.id.vp_banner))
                    timeCounter = Runnable {
                        // Wraps to the first page after the last one: with 3 banners the index
                        // goes 0, 1, 2, 0; with 1 banner, or none, it stays 0.
                        if (currentIndex + 1 > expressBanners.size - 1) {
                            currentIndex = 0
                        } else {
                            currentIndex++
                        }
                        findViewById<ViewPager>(R.id.vp_banner).currentItem= currentIndex
                        // The runnable reposts itself every 3000 ms, so rotation continues until
                        // onDestroy removes it.
                        timeCounter?.let { handler?.postDelayed(it, 3000) }
                    }
                    // The first move comes 3000 ms after setup, so the first banner shows for a
                    // full interval.
                    timeCounter?.let { handler?.postDelayed(it, 3000) }
                }else{
                    // With no banner list, or an empty one, both the pager and its dots are hidden
                    // and no rotation is scheduled.
                    findViewById<ViewPager>(R.id.vp_banner).visibility=View.GONE
                    findViewById<DotIndicator>(R.id.di_banner).visibility=View.GONE
                }
            }
        })
    }

    /**
     * method to call api to fetch about us data
     */
    private fun apiCallForExpressDeliveryData() {
        if (ConnectionDetector.isConnectedToInternet(this, true)) {
            try {
                AppUtils.showAndHideDialog(progressDialog, true)
                val parameterHeader = RequestParameters.getHeaderParameter(this)
                val requestInterface = ApiClient.getClient(this).create(RequestInterface::class.java)
                disposable.add(requestInterface.getAboutUsData(parameterHeader)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            AppUtils.showAndHideDialog(progressDialog, false)
                            // A null response or a null response_obj leaves the views unchanged;
                            // only the dialog is hidden.
                            if(response!=null){
                                response.response_obj?.let { setData(it) }
                            }
                        }, { error ->
                            AppUtils.showToast(this, error.message)
                            AppUtils.showAndHideDialog(progressDialog, false)
                        }))
            } catch (e: Exception) {
                // Catches failures thrown while building the request; errors from the request
                // itself reach the error callback, which shows the message as a toast.
                AppUtils.showAndHideDialog(progressDialog, false)
            }

        }
    }

    private fun setData(aboutData: AboutUsResponseObject) {
        // The same response and flag handling as the about-us screen.
        val banner = if (isForGenericMedicines) aboutData.know_banner else aboutData.about_banner
        Glide.with(this).load(banner).placeholder(R.drawable.ic_app_tag_mark)
                .into(findViewById<ImageView>(R.id.imgDocument))
        findViewById<TextView>(R.id.tvTextData).text = if (isForGenericMedicines) aboutData.know else aboutData.about
    }
}
