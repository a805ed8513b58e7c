/*
 * Shows a splash image for at least two seconds while fetching the banner list and the device
 * info, then opens MainActivity with the banners. The delayed runnable, the banner callbacks and
 * the info callback all call startMainActivity, which acts only once both isHandlerDone and
 * isBannerLoaded are true. A broadcast signalling lost connectivity retries both requests. If the
 * screen was opened from a push notification, its title and body are saved to the local
 * notification database on a background task.
 */
package com.welnerio.pharmacy.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.google.firebase.iid.FirebaseInstanceId
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.app.ApplicationSession
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.CustomProgressDialog
import com.welnerio.pharmacy.database.Notification
import com.welnerio.pharmacy.database.NotificationDatabase
import com.welnerio.pharmacy.models.BannerResponse
import com.welnerio.pharmacy.models.InfoParameter
import com.welnerio.pharmacy.models.InfoResponse
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class SplashActivity : AppCompatActivity() {

    private var progressDialog: CustomProgressDialog? = null
    /**
     * Holds both network subscriptions so onDestroy can cancel them together.
     */
    private val disposable = CompositeDisposable()
    /**
     * Set only by the two-second runnable; with isBannerLoaded it gates leaving the splash screen.
     */
    private var isHandlerDone = false
    private var isInfoUpdate = false
    /**
     * Set by any non-null banner response, even one without banners, and by a failed fetch once
     * the delay has ended.
     */
    private var isBannerLoaded = false
    /**
     * Retries both requests when the no-internet broadcast arrives, so a connection restored later
     * can still move the app past the splash screen.
     */
    private val myBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callInterruptedAPI()
        }
    }
    /**
     * Nullable so onDestroy can drop it after clearing its pending runnable.
     */
    private var handler: Handler? = Handler()
    /**
     * Passed to MainActivity under the "banner" key; it stays empty unless a successful response
     * carries at least one banner.
     */
    private val bannerList = ArrayList<String>()

    private fun callInterruptedAPI() {
        apiCallForGetBanner()
        apiCallForUpdateInfo()
    }

    private fun initBroadcast() {
        val filter = IntentFilter(Constants.INTENT_FILTER_NO_INTERNET)
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadCastReceiver, filter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Runs before any network work, so a notification that opened the app is stored even if
        // the requests fail.
        checkFromNotifications()
        val ivHome: ImageView = findViewById(R.id.imgSplash)
        Glide.with(this).load(R.drawable.ic_splash_page).into(ivHome)
        getFireBaseToken()
        initBroadcast()
        // Started at once so the banners can arrive during the two-second delay; if they arrive
        // first, startMainActivity returns without acting and the runnable opens the screen later.
        apiCallForGetBanner()
        handler!!.postDelayed({
            isHandlerDone = true
            startMainActivity()
        }, 2000L)
    }

    /**
     * Any extras at all lead to a saved row, using placeholder text for a missing body or title;
     * any exception here is ignored so the splash flow continues.
     */
    private fun checkFromNotifications() {
        try {
            if (intent.extras != null) {
                Log.d("Notification", intent.extras!!.getString("body") ?: "")
                Log.d("Notification", intent.extras!!.getString("title") ?: "")
                val message = intent.extras!!.getString("body") ?: "Message Is missing"
                val title = intent.extras!!.getString("title") ?: "Title is missing"
                // The pattern stops at minutes, so two notifications opened within the same minute
                // get the same time, and InsertTask keeps only the first of them.
                val time: String =
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm "))
                val notification = Notification(message, title, false, time)
                InsertTask(this, notification).execute()
            }
        } catch (_: Exception) {
        }
    }

    // Opens the main screen once the splash delay has passed and the banners are loaded
    private fun startMainActivity() {
        if (isHandlerDone && isBannerLoaded) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putStringArrayListExtra("banner", bannerList)
            startActivity(intent)
            finish()
        } else if (isHandlerDone && !isBannerLoaded) {
            // The delay ended before banners arrived, so fetch again. Any answer to it then opens
            // the main screen.
            apiCallForGetBanner()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Removes the pending two-second runnable so it cannot open MainActivity after this
            // activity is gone.
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadCastReceiver)
        // Cancels requests still in flight so their callbacks never run against a destroyed
        // activity.
        disposable.clear()
    }

    private fun getFireBaseToken() {
        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        // The listener is registered with this activity, so it is dropped when the activity stops.
        // The info request is sent only after the token has been stored in the session.
        instanceId.instanceId.addOnSuccessListener(
            this
        ) { instanceIdResult ->
            ApplicationSession.putData(Constants.FIREBASE_TOKEN, instanceIdResult.token)
            apiCallForUpdateInfo()
        }
    }

    private fun apiCallForUpdateInfo() {
        if (ConnectionDetector.isConnectedToInternet(this, true)) {
            try {
                AppUtils.showAndHideDialog(progressDialog, true)
                val headerParameter = RequestParameters.getHeaderParameter(this)
                val infoParameter: InfoParameter = RequestParameters.getInfoParameter(this)
                val ri = ApiClient.getClient(this).create(
                    RequestInterface::class.java
                )
                disposable.add(ri.getInfo(headerParameter, infoParameter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response: InfoResponse? ->
                            AppUtils.showAndHideDialog(progressDialog, false)
                            if (response != null) {
                                // A null response_code counts as 0, so only a code of 1 is treated
                                // as success; any other code leaves the splash screen waiting on
                                // the banner flow.
                                if ((response.response_code ?: 0) == 1) {
                                    isInfoUpdate = true
                                    // If the delay has ended without banners, this triggers
                                    // another banner fetch rather than opening the screen.
                                    startMainActivity()
                                }
                            }
                        }
                    ) { e: Throwable ->
                        AppUtils.showToast(this, e.message)
                        AppUtils.showAndHideDialog(progressDialog, false)
                    })
            } catch (e: Exception) {
                AppUtils.showAndHideDialog(progressDialog, false)
            }
        }
    }

    private fun apiCallForGetBanner() {
        if (ConnectionDetector.isConnectedToInternet(this, true)) {
            try {
                AppUtils.showAndHideDialog(progressDialog, true)
                val headerParameter = RequestParameters.getHeaderParameter(this)
                val ri = ApiClient.getClient(this).create(
                    RequestInterface::class.java
                )
                disposable.add(ri.getBanners(headerParameter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response: BannerResponse? ->
                            AppUtils.showAndHideDialog(progressDialog, false)
                            if (response != null) {
                                isBannerLoaded = true
                                // Banners replace the list only on code 1 with a non-empty list;
                                // otherwise the previous contents, empty at first, are passed on.
                                if ((response.response_code ?: 0) == 1 && response.response_obj != null && !response.response_obj.isEmpty()) {
                                    bannerList.clear()
                                    bannerList.addAll(response.response_obj)
                                }
                                startMainActivity()
                            }
                        }
                    ) { e: Throwable ->
                        AppUtils.showToast(this, e.message)
                        AppUtils.showAndHideDialog(progressDialog, false)
                        // A failed fetch after the delay also opens the main screen, without banners.
                        if (isHandlerDone) {
                            isBannerLoaded = true
                            startMainActivity()
                        }
                    }
                )
            } catch (e: Exception) {
                AppUtils.showAndHideDialog(progressDialog, false)
            }
        }
    }

    /**
     * Stores a notification only when no row already has its time string; the Boolean result
     * reports whether it was inserted.
     */
    private class InsertTask(var context: Context, var notification: Notification) :
        AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void): Boolean {
            val database = NotificationDatabase.getDatabase(context)
            val notifications: List<Notification>? =
                database!!.notificationDao().getNotificationData(notification.time!!)
            return if (notifications.isNullOrEmpty()) {
                database.notificationDao().insert(notification)
                true
            } else {
                false
            }
        }

        override fun onPostExecute(inserted: Boolean?) {
            if (!inserted!!) {
                Log.d("Notification", "Fail to insert notification")
            }
        }
    }
}
