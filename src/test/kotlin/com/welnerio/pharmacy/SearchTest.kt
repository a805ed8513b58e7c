/*
 * Drives the search screen, opened from its home tile, against the served product data and checks
 * what its rows show. open waits until the list holds the expected count and has laid-out rows,
 * because text reads child views. A child index matches an item position only while the list sits
 * at its top. The tests then change the query, page through more data, follow taps to other
 * screens and search offline.
 */
package com.welnerio.pharmacy

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.welnerio.pharmacy.activity.ProductActivity
import com.welnerio.pharmacy.activity.SearchActivity
import com.welnerio.pharmacy.activity.WriteToUsActivity
import com.welnerio.pharmacy.models.ProductData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var search: SearchActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() = Host.prepare()

    private fun open(itemsShown: Int) {
        search = Host.fromHome(R.id.llSearch) as SearchActivity
        list = search.findViewById(R.id.recSearch)!!
        waitForItems(itemsShown)
    }

    /**
     * Both conditions are needed: the adapter can report its count before any row view exists.
     */
    private fun waitForItems(count: Int) = Host.waitFor { list.adapter!!.itemCount == count && list.childCount > 0 }

    private fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id)!!.text.toString()

    @Test
    fun queryListsMatchesWithTheSavingsOfTheOwnProduct() {
        // A comma decimal separator leaves the savings as they are
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            open(8)
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals("WelneRio Paracetamol 500", text(0, R.id.tvProductTitle))
        // 30 against the own 15: 50% cheaper
        assertEquals("Save upto 50.0%", text(1, R.id.tvProductOffer))

        // Passing true submits the query; the later tests that pass false rely on the screen
        // reacting to the text alone.
        search.findViewById<SearchView>(R.id.searchView)!!.setQuery("CETIRIZINE", true)
        waitForItems(2)
        assertEquals("Allerfree 10", text(1, R.id.tvProductTitle))
        // 36 against 12 is 66.666…%, floored to two decimals
        assertEquals("Save upto 66.66%", text(1, R.id.tvProductOffer))
    }

    @Test
    fun secondPageLoadsOnScroll() {
        // Cuts the first product object out of products.json and copies it 60 times with ids 1 to
        // 60 so every row is distinct; the cut only works while that object holds no nested
        // object.
        val product = File("stubs/api/data/products.json").readText().substringAfter("[").substringBefore("}") + "}"
        Host.serveData("products.json", (1..60).joinToString(",", "[", "]") { product.replace("\"id\": 1,", "\"id\": $it,") })
        try {
            // At 50 products to a page, the first answer shows 50 of the 60.
            open(50)
            // A failed later page hides its footer and is asked for again on the next scroll
            val served = System.getProperty("api.data")
            // The data folder is read back from api.data and pointed at a subfolder with no files,
            // so the next page request fails.
            System.setProperty("api.data", "$served/none")
            // A long scroll reaches the end of the list, which asks for page 2.
            list.scrollBy(0, 100_000)
            val footer = search.findViewById<View>(R.id.tvLoadMoreData)!!
            assertEquals(View.VISIBLE, footer.visibility)
            Host.waitFor { footer.visibility == View.GONE }
            System.setProperty("api.data", served)
            // With the folder back, page 2 adds the last 10 rows: 50 + 10 = 60.
            list.scrollBy(0, -1)
            waitForItems(60)
        } finally {
            System.clearProperty("api.data")
        }
    }

    @Test
    fun queryWithNoMatchShowsTheNoDataView() {
        open(8)
        // "zzz" is in no product's name, composition or company name, so the answer holds no rows.
        search.findViewById<SearchView>(R.id.searchView)!!.setQuery("zzz", false)
        Host.waitFor { search.findViewById<View>(R.id.rlNoDataFound)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, search.findViewById<View>(R.id.rlSearch)!!.visibility)
    }

    @Test
    fun rowOpensItsProductAndLinkOpensWriteToUs() {
        open(8)
        // Row 1 is the second product of the first answer; its ProductData reaches ProductActivity
        // under the key "product".
        list.getChildAt(1).performClick()
        val product = shadowOf(search).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, product.component!!.className)
        assertEquals("Feverex 500", product.getParcelableExtra<ProductData>("product")!!.name)
        search.findViewById<View>(R.id.tvWriteUS)!!.performClick()
        assertEquals(WriteToUsActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)

        // Offline no answer comes: a new query leaves no old rows to tap over the emptied list
        val row = list.getChildAt(0)
        // The centre of the first row is taken before the query, so the tap lands where that row
        // stood.
        val (x, y) = (row.left + row.width / 2f) to (row.top + row.height / 2f)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        search.findViewById<SearchView>(R.id.searchView)!!.setQuery("ibuprofen", false)
        // Runs the main-thread work that the query change queued, before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { list.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, y, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.childCount)
    }
}
