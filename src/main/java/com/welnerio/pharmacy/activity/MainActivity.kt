/*
 * Runs the home screen: onCreate sets up the toolbar, then initView builds an auto-advancing
 * banner pager from the launching intent's "banner" list, shows the app version, starts an update
 * check and registers the tap targets handled by onClick. The banner ticker is a self-reposting
 * Runnable kept in timeCounter and driven by handler, with currentIndex as the page it last moved
 * to. onDestroy removes that Runnable, drops the handler and clears disposable, which holds the
 * update request. Taps open other activities, pass banners on to the store locator, dial, compose
 * an email or hand off to AppUtils.
 */
package com.welnerio.pharmacy.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.adapter.BannerPagerAdapter
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.models.UpdateParameter
import com.welnerio.pharmacy.server.ApiClient
import com.welnerio.pharmacy.server.ConnectionDetector
import com.welnerio.pharmacy.server.RequestInterface
import com.welnerio.pharmacy.server.RequestParameters
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), Toolbar.OnMenuItemClickListener,
    View.OnClickListener {

    // Page the banner ticker last moved to; shared by the Runnable that initView or setBanners
    // builds, and not reset when a new list is installed.
    internal var currentIndex: Int = 0
    // Holds the current ticker Runnable so onDestroy can remove it; each call that builds a ticker
    // replaces it.
    var timeCounter: Runnable? = null
    // Handler() binds to the looper of the thread constructing the activity; it is nulled in
    // onDestroy, and since every post goes through handler?, a ticker run after that posts
    // nothing.
    internal var handler: Handler? = Handler()
    // Collects the update-check subscription so onDestroy can cancel it with clear().
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // initToolBar makes the toolbar the support action bar, which onCreateOptionsMenu then
        // fills.
        initToolBar()
        initView()
    }

    private fun initView() {
        // onCreate already runs on the UI thread, so runOnUiThread executes this block at once
        // rather than queueing it.
        runOnUiThread {
            val bannerList = intent?.getStringArrayListExtra("banner")
            if (!bannerList.isNullOrEmpty()) {
                // Banners whose string contains "express" are left for setBanners; e.g. ["a.png",
                // "express1.png"] yields ["a.png"] here. If every entry contains it, an empty list
                // is still installed and the ticker keeps setting page 0.
                val mainBannerList = bannerList.filter { !it.contains("express") }
                val myAdapter = BannerPagerAdapter(this, ArrayList(mainBannerList))
                vp_banner.adapter = myAdapter
                di_banner.setViewPager(vp_banner)

                timeCounter = object : Runnable {
                    override fun run() {

                        // Wraps back to the first page after the last one. With 3 banners the
                        // pages go 0, 1, 2, 0.
                        if (currentIndex + 1 > mainBannerList.size - 1) {
                            currentIndex = 0
                        } else {
                            currentIndex += 1
                        }
                        vp_banner.setCurrentItem(currentIndex)
                        handler?.postDelayed(this, 3000L)
                    }
                }
                // The first advance comes 3 seconds after setup; each run then reposts itself with
                // the same delay.
                handler?.postDelayed(timeCounter!!, 3000L)
            } else {
                // With no extra or an empty list, no ticker is created, so timeCounter stays null
                // and onDestroy skips removal.
                vp_banner.visibility = View.GONE
                di_banner.visibility = View.GONE
            }

            // Fills the version_code string resource with the current app version that
            // RequestParameters reports.
            tvVersionName.text = getString(R.string.version_code, RequestParameters.getDeviceCurrentVersion(this))

            // The update check is asynchronous; its dialog may appear after the listeners below
            // are set.
            apiCallForUpdateInfo()

            // Each view registered here is dispatched by id in onClick, so a new clickable view
            // needs both a line here and a branch there.
            tvWriteUs.setOnClickListener(this)
            tvAboutZeeLab.setOnClickListener(this)
            tvWhatGeneric.setOnClickListener(this)
            tvExpressDeliveryZeeLab.setOnClickListener(this)
            llSearch.setOnClickListener(this)
            rlLocalStore.setOnClickListener(this)
            rlOrderOnline.setOnClickListener(this)
            rlCallnow.setOnClickListener(this)
            rlEmail.setOnClickListener(this)
        }
    }

    private fun initToolBar() {
        // Setting the toolbar as the support action bar lets onCreateOptionsMenu inflate into it
        // and makes supportActionBar non-null for the title call below.
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = ContextCompat
            .getDrawable(
                this,
                R.drawable.ic_share
            )
        toolbar.setNavigationOnClickListener {
            shareMessage()
        }
        toolbar_title.text = getString(R.string.home_title)
        toolbar.setOnMenuItemClickListener(this)
        // The built-in title is hidden so only toolbar_title's text shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    private fun shareMessage() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The body is the sharing text with the sharing link appended directly; no separator
            // is added here.
            intent.putExtra(Intent.EXTRA_TEXT, Constants.APP_SHARING_TEXT + Constants.APP_SHARING_LINK)
            startActivity(Intent.createChooser(intent, "Share via " + getString(R.string.app_name)))
        } catch (e: Exception) {
            // Any exception from building or launching the chooser is only printed, and the tap
            // then has no visible effect.
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.home_menu, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_home -> {
                val intent = Intent(this, NotificationActivity::class.java)
                startActivity(intent)
            }
        }
        // Returns true for every item, so taps are reported as handled even when no branch
        // matched.
        return true
    }

    override fun onClick(v: View?) {
        // v is asserted non-null; ids not listed below fall through with no action.
        when (v!!.id) {
            R.id.tvWriteUs -> startActivity(
                Intent(
                    this,
                    WriteToUsActivity::class.java
                )
            )

            R.id.tvAboutZeeLab -> startActivity(
                Intent(
                    this,
                    AboutUsActivity::class.java
                )
            )

            R.id.tvWhatGeneric -> {
                val intent = Intent(
                    this,
                    AboutUsActivity::class.java
                )
                // Opens the same activity as the branch above, differing only by this extra.
                intent.putExtra("isForGenericMedicines", true)
                startActivity(intent)


            }

            R.id.tvExpressDeliveryZeeLab -> {
                // Read before the local val intent is declared, so this is still the activity's
                // own launching intent; the list, possibly null, is passed on unchanged together
                // with the express flag.
                val bannerList = intent?.getStringArrayListExtra("banner")
                val intent = Intent(
                    this,
                    StoreLocatorActivity::class.java
                )
                intent.putStringArrayListExtra("banner", bannerList)
                intent.putExtra("isExpressDelivery", true)
                startActivity(intent)
            }

            R.id.llSearch -> startActivity(
                Intent(
                    this,
                    SearchActivity::class.java
                )
            )

            R.id.rlLocalStore -> startActivity(
                Intent(
                    this@MainActivity,
                    StoreLocatorActivity::class.java
                )
            )

            R.id.rlOrderOnline -> {
                AppUtils.redirectToWeb(this)
            }

            R.id.rlCallnow -> {
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100000"))
                // ACTION_CALL dials directly and needs CALL_PHONE at runtime; without that grant
                // the call is not started, and the permission is requested under request code
                // 1000.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivity(callIntent)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        1000
                    )

                }
            }

            R.id.rlEmail -> {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "plain/text"
                emailIntent.putExtra(
                    Intent.EXTRA_EMAIL, arrayOf("care@shop.example")
                )
                // Subject and body are left empty for the user to fill in the chosen mail app.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                startActivity(
                    Intent.createChooser(
                        emailIntent,
                        ""
                    )
                )
            }
        }
    }

    // Mirrors initView's pager setup but keeps only banners whose string contains "express"; with
    // two such entries the ticker alternates pages 0 and 1, starting from whatever currentIndex
    // already holds, and the new Runnable replaces the one in timeCounter.
    private fun setBanners() {
        runOnUiThread {
            val bannerList = intent?.getStringArrayListExtra("banner")

            if (!bannerList.isNullOrEmpty()) {

                val expressBannerList = bannerList.filter { it.contains("express") }
                val myAdapter = BannerPagerAdapter(this, ArrayList(expressBannerList))
                vp_banner.adapter = myAdapter
                di_banner.setViewPager(vp_banner)

                timeCounter = object : Runnable {
                    override fun run() {

                        if (currentIndex + 1 > expressBannerList.size - 1) {
                            currentIndex = 0
                        } else {
                            currentIndex += 1
                        }
                        vp_banner.setCurrentItem(currentIndex)
                        handler?.postDelayed(this, 3000L)
                    }
                }
                handler?.postDelayed(timeCounter!!, 3000L)
            } else {
                vp_banner.visibility = View.GONE
                di_banner.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timeCounter != null) {
            // Only the Runnable last stored in timeCounter is removed; nulling handler afterwards
            // turns any later handler?.postDelayed into a no-op.
            handler?.removeCallbacks(timeCounter!!)
            handler = null
        }
        // clear() disposes the pending update request so its callbacks do not run after
        // destruction.
        disposable.clear()
    }

    /**
     * Check for update info
     */

    internal fun apiCallForUpdateInfo() {
        // Without a connection, the check is skipped and nothing is shown.
        if (ConnectionDetector.isConnectedToInternet(this, false)) {
            try {
                val headerMap = RequestParameters.getHeaderParameter(this)
                val mUpdateParameters = UpdateParameter(9)
                val reqInterface = ApiClient.getClient(this).create(RequestInterface::class.java)

                // The request runs on the io scheduler, and its result or error is delivered on
                // the main thread, where the dialog or toast is shown; an error shows its message
                // as a toast.
                disposable.add(
                    reqInterface.checkVersion(
                        headerMap,
                        mUpdateParameters
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response ->
                                if ((response.response_code ?: 0) == 0) {
                                    // A null response_code counts as 0, so both 0 and a missing
                                    // code show the update dialog; any other code does nothing.
                                    val alertDialog =
                                        AlertDialog.Builder(this@MainActivity)
                                    alertDialog.setTitle("Update Application")
                                    alertDialog.setMessage(
                                        response.response_message
                                            ?: "Update the application"
                                    )

                                    // The dialog is not cancelable and has only one button, so it
                                    // can be left only by choosing Update, which opens
                                    // APP_SHARING_LINK and finishes this activity.
                                    alertDialog.setCancelable(false)
                                    alertDialog.setPositiveButton("Update") { _, _ ->

                                        startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(Constants.APP_SHARING_LINK)
                                            )
                                        )
                                        finish()
                                    }
                                    alertDialog.show()
                                }
                            },
                            { error ->
                                AppUtils.showToast(this@MainActivity, error.message)
                            }
                        ))
            } catch (e: Exception) {
            }
        }
    }


}
