/*
 * Shows an information screen whose banner image and text come from one about-us request, in one
 * of two modes chosen by the "isForGenericMedicines" intent extra. onCreate calls init, which
 * wires the toolbar and link clicks and starts the first fetch. It then registers a local
 * broadcast receiver that re-runs the same fetch. apiCallForAboutUsData runs the request on the IO
 * scheduler, delivers the result on the main thread and passes the response object to setData,
 * which reads the know fields in generic-medicine mode and the about fields otherwise. Pending
 * requests stay in the shared CompositeDisposable until onDestroy clears it.
 */
package com.welnerio.pharmacy.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.CustomProgressDialog
import com.welnerio.pharmacy.models.AboutUsResponseObject
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AboutUsActivity : AppCompatActivity() {

    /**
     * Created in init before the first fetch; every show and hide call below passes it to
     * AppUtils.showAndHideDialog.
     */
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Holds every in-flight request so onDestroy can dispose them together, which stops result
     * callbacks from touching views after the screen is gone.
     */
    private var disposable:CompositeDisposable = CompositeDisposable()
    /**
     * Read once in init from the intent, then used by setData to pick which response fields to
     * show; false when the extra or the intent is absent.
     */
    private var isForGenericMedicines = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        init()
        initBroadcast()
    }


    /**
     * Broadcast Initializing
     * Broadcast receiver to receive the action
     */
    private val myBroadCastReceiver = object : BroadcastReceiver(){
        // Each broadcast matching the filter in initBroadcast starts a fresh fetch, so one screen
        // can issue several requests over its lifetime.
        override fun onReceive(context: Context?, intent: Intent?) {
            apiCallForAboutUsData()
        }
    }

    /**
     * Broadcast Initialization
     * Through this Broadcast listeners we will get event from all over the app
     */
    private fun initBroadcast() {
        val filter = IntentFilter(Constants.INTENT_FILTER_NO_INTERNET)
        // Registered after init has already made its first request, so a broadcast only adds
        // refetches; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadCastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadCastReceiver)
        disposable.clear()
    }

    /**
     * Method to init the data to be show on screen
     */
    private fun init() {
        findViewById<TextView>(R.id.toolbar_title).text=getString(R.string.about_title)

        progressDialog = CustomProgressDialog(this)
        progressDialog!!.setCancelable(true)

        // Both modes share this layout; in generic-medicine mode the block below hides the links
        // row and replaces both titles.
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
            // Finishing here takes this screen off the back stack, so going back from the
            // write-to-us screen does not return to it.
            finish()
        }

        apiCallForAboutUsData()
    }

    /**
     * method to call api to fetch about us data
     */
    private fun apiCallForAboutUsData() {
        // When this check fails, no dialog is shown and no request is made.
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
                            // A null response or a null response_obj leaves the views as they
                            // were, with only the dialog hidden.
                            if(response!=null){
                                response.response_obj?.let { setData(it) }
                            }
                        }, { error ->
                            AppUtils.showToast(this, error.message)
                            AppUtils.showAndHideDialog(progressDialog, false)
                        }))
            } catch (e: Exception) {
                // Catches failures thrown while building the request, before subscription; errors
                // from the request itself go to the error callback above, which also shows the
                // message as a toast.
                AppUtils.showAndHideDialog(progressDialog, false)
            }

        }
    }

    /**
     * method to show response in the views
     */
    private fun setData(aboutData: AboutUsResponseObject) {
        if(isForGenericMedicines){
            Glide.with(this)
                    .load(aboutData.know_banner)
                    .placeholder(R.drawable.ic_app_tag_mark)
                    .into(findViewById<ImageView>(R.id.imgDocument))
            findViewById<TextView>(R.id.tvTextData).text=aboutData.know
        }else{
            Glide.with(this)
                    .load(aboutData.about_banner)
                    .placeholder(R.drawable.ic_app_tag_mark)
                    .into(findViewById<ImageView>(R.id.imgDocument))
            findViewById<TextView>(R.id.tvTextData).text=aboutData.about
        }
    }
}
