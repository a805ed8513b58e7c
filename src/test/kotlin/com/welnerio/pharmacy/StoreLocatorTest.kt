/*
 * Opens the store list from two home tiles, with the device placed by a last known GPS fix. The
 * tests check the location permission flow, the order and text of the rows, the store search, the
 * express filter with its banners, and the intents each row starts. rows waits for items and
 * laid-out children before any row is read, and the stores come back sorted by distance from the
 * device.
 */
package com.welnerio.pharmacy

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welnerio.pharmacy.activity.StoreLocatorActivity
import com.welnerio.pharmacy.constant.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreLocatorTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Host.prepare()
        // The device stands in Pune, near the Shivajinagar store.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.5300; longitude = 73.8470; time = 1 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
    }

    /**
     * tile is the view id clicked on the home screen; the screen it opens has to be
     * StoreLocatorActivity.
     */
    private fun openFromHome(tile: Int) = Host.fromHome(tile) as StoreLocatorActivity

    private fun StoreLocatorActivity.rows(): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.recStores)!!
        Host.waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return list
    }

    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id)!!.text.toString()

    @Test
    fun localStoreTileListsStoresNearestTheDevice() {
        val stores = openFromHome(R.id.rlLocalStore)
        // Without the permission the screen first asks for fine location; the test grants it and
        // hands the result to the activity itself.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(stores).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        stores.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))

        val list = stores.rows()
        // The app keeps the latitude of the fix set in setUp.
        assertEquals(18.53, Constants.latitude, 1e-9)
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals("WelneRio Shivajinagar", list.text(0, R.id.tvStoreTitle))
        assertEquals("0 Kms Away", list.text(0, R.id.tvStoreDistance))
        assertEquals("Pune, Maharashtra, 411005", list.text(0, R.id.tvStoreAddress))
        assertEquals("WelneRio Kothrud", list.text(1, R.id.tvStoreTitle))
        // Kothrud, at 18.5074, 73.8077 as its directions link shows, lies about 4.85 km from the
        // device by the great-circle formula, and the row shows this as 5.
        assertEquals("5 Kms Away", list.text(1, R.id.tvStoreDistance))
        assertEquals("Store Locator", stores.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        // The banner pager is hidden for the local-store tile; the express tile shows it.
        assertEquals(View.GONE, stores.findViewById<View>(R.id.vp_banner)!!.visibility)
    }

    @Test
    fun queryThatMatchesNoStoreShowsTheNoDataView() {
        // Granting the permission before opening skips the request, so the list loads at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val stores = openFromHome(R.id.rlLocalStore)
        stores.rows()
        // Nagpur is in no store's name, city, state or pincode.
        stores.findViewById<SearchView>(R.id.searchView)!!.setQuery("Nagpur", false)
        Host.waitFor { stores.findViewById<View>(R.id.rlNoDataFound)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, stores.findViewById<View>(R.id.rlStores)!!.visibility)
    }

    @Test
    fun expressTileListsOnlyExpressStoresUnderTheExpressBanners() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val stores = openFromHome(R.id.tvExpressDeliveryZeeLab)
        val list = stores.rows()
        assertEquals("Express Delivery", stores.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        assertEquals(2, list.adapter!!.itemCount)
        // Only express stores are listed, still nearest first.
        assertEquals("WelneRio Kothrud", list.text(0, R.id.tvStoreTitle))
        assertEquals("WelneRio Andheri", list.text(1, R.id.tvStoreTitle))
        assertEquals(2, stores.findViewById<ViewPager>(R.id.vp_banner)!!.adapter!!.count)
    }

    @Test
    fun rowOffersDirectionsCallAndWhatsApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val stores = openFromHome(R.id.rlLocalStore)
        val row = stores.rows().getChildAt(1)
        // Clicks the view in row 1 and returns the intent it started, or null when none was
        // started.
        fun tap(id: Int): Intent? {
            row.findViewById<View>(id)!!.performClick()
            return shadowOf(stores).nextStartedActivity
        }
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=18.5074,73.8077", tap(R.id.getDirection)!!.data.toString())
        // Without CALL_PHONE the first tap only asks for it, and no call intent is checked.
        tap(R.id.callStore)
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(stores).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        assertEquals("tel:5550100001", tap(R.id.callStore)!!.data.toString())
        assertEquals("https://api.whatsapp.com/send?phone=+915550100011", tap(R.id.sharePrescription)!!.data.toString())
    }
}
