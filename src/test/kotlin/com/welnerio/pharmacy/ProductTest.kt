/*
 * A Robolectric test that searches from home, opens the first result and checks the product
 * screen: its title, type and price, the two similar products with their saving labels, and the
 * order and store links. Tapping a similar product must open another product screen carrying that
 * product.
 */
package com.welnerio.pharmacy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnerio.pharmacy.activity.ProductActivity
import com.welnerio.pharmacy.activity.StoreLocatorActivity
import com.welnerio.pharmacy.models.ProductData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductTest {
    @Before
    fun setUp() = Host.prepare()

    @Test
    fun productShowsItsDetailAndSimilarProductsWithTheirSavings() {
        val search = Host.fromHome(R.id.llSearch)
        val results = search.findViewById<RecyclerView>(R.id.recSearch)!!
        // Results arrive from the API, so the test waits for the first row before tapping it.
        Host.waitFor { results.childCount > 0 }
        results.getChildAt(0).performClick()
        val product = Host.follow(search) as ProductActivity

        val similar = product.findViewById<RecyclerView>(R.id.recProduct)!!
        // Exactly two similar products are expected.
        Host.waitFor { similar.childCount == 2 }
        fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()
        assertEquals("WelneRio Paracetamol 500", text(product.window.decorView, R.id.tvProductTitle))
        assertEquals("Paracetamol 500mg", text(product.window.decorView, R.id.tvProductType))
        assertEquals("₹15.0", text(product.window.decorView, R.id.tvProductPrice))
        // Feverex at 30 against the shown 15
        assertEquals("Feverex 500", text(similar.getChildAt(0), R.id.tvProductTitle))
        // 15 saved out of 30 is the 50% shown.
        assertEquals("Save up to 50%", text(similar.getChildAt(0), R.id.tvDiscount))
        assertEquals(View.VISIBLE, similar.getChildAt(0).findViewById<View>(R.id.tvComapanyName)!!.visibility)
        assertEquals("Save up to 40%", text(similar.getChildAt(1), R.id.tvDiscount))

        product.findViewById<View>(R.id.rlOrderOnline)!!.performClick()
        // Order online opens the product's shop link as intent data.
        assertEquals("https://shop.pharmacy.example/product/1", shadowOf(product).nextStartedActivity.data.toString())
        product.findViewById<View>(R.id.rlLocalStore)!!.performClick()
        assertEquals(StoreLocatorActivity::class.java.name, shadowOf(product).nextStartedActivity.component!!.className)
        similar.getChildAt(1).performClick()
        val next = shadowOf(product).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, next.component!!.className)
        // The tapped row's ProductData travels under the product extra.
        assertEquals("Pyrogon 500", next.getParcelableExtra<ProductData>("product")!!.name)
    }
}
