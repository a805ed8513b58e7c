/*
 * Checks the app's shared rules directly under Robolectric, opening no screen but a bare
 * AppCompatActivity for messages. Values go into ApplicationSession and are read back by type.
 * AppUtils judges strings and emails and picks a toast or a dialog for a message. Each response
 * model is written to a Parcel and rebuilt through its CREATOR, and RequestParameters objects are
 * turned into JSON with Gson and compared as whole strings. The device-info body is built only
 * after Host.prepare and a stored push token, because it carries that token.
 */
package com.welnerio.pharmacy

import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.welnerio.pharmacy.app.ApplicationSession
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.models.AboutUsResponse
import com.welnerio.pharmacy.models.AboutUsResponseObject
import com.welnerio.pharmacy.models.BannerResponse
import com.welnerio.pharmacy.models.InfoResponse
import com.welnerio.pharmacy.models.ProductData
import com.welnerio.pharmacy.models.ProductDetailResponse
import com.welnerio.pharmacy.models.ProductResponse
import com.welnerio.pharmacy.models.StoreData
import com.welnerio.pharmacy.models.StoreResponse
import com.welnerio.pharmacy.models.UpdateResponse
import com.welnerio.pharmacy.server.RequestParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the jobs rest on: session, validation, messages, parcels and request bodies. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * The application context that getInfoParameter and getHeaderParameter are given.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sessionReadsBackEachTypeAndKeepsAnEntryOnNull() {
        ApplicationSession.putData("flag", true)
        ApplicationSession.putData("count", 3)
        ApplicationSession.putData("stamp", 7L)
        ApplicationSession.putData("ratio", 0.5f)
        ApplicationSession.putData("price", 1.5)
        ApplicationSession.putData("firebaseToken", "t1")
        // A null put must leave the earlier "t1" in place, as the read further down expects.
        ApplicationSession.putData("firebaseToken", null)
        assertTrue(ApplicationSession.getBoolean("flag"))
        assertEquals(3, ApplicationSession.getInt("count"))
        assertEquals(7L, ApplicationSession.getLong("stamp"))
        assertEquals(0.5f, ApplicationSession.getFloat("ratio"), 0f)
        // A Double is read back only as text, so 1.5 comes out of getString as "1.5".
        assertEquals("1.5", ApplicationSession.getString("price"))
        assertEquals("t1", ApplicationSession.getString("firebaseToken"))
        // An absent key reads as an empty string, not null.
        assertEquals("", ApplicationSession.getString("missing"))
    }

    @Test
    fun validationTreatsNullEmptyAndTheWordNullAsMissing() {
        // Null, empty and the upper-case word NULL all count as no value: the one-argument form
        // gives false and the two-argument form gives the fallback.
        for (missing in listOf(null, "", "NULL")) {
            assertFalse(AppUtils.appValidateString(missing))
            assertEquals("-", AppUtils.appValidateString(missing, "-"))
        }
        assertEquals("1.9", AppUtils.appValidateString("1.9", "-"))
        assertTrue(AppUtils.isValidEmail("care@shop.example"))
        assertFalse(AppUtils.isValidEmail("care@"))
        assertFalse(AppUtils.isValidEmail(""))
    }

    @Test
    fun messagesUnder250CharactersAreToastsLongerOnesDialogs() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        AppUtils.showToast(activity, "x".repeat(249))
        assertEquals(249, ShadowToast.getTextOfLatestToast().length)
        // 250 is the first length that leaves the toast path, so this message shows in an
        // AlertDialog.
        AppUtils.showToast(activity, "y".repeat(250))
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        AppUtils.showToast(activity, null, "Something went wrong")
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        // An empty message shows nothing, so the count is the 249-character toast plus the
        // fallback toast: 2.
        AppUtils.showToast(activity, "")
        assertEquals(2, ShadowToast.shownToastCount())
    }

    /**
     * Writes value into a fresh Parcel and rebuilds it with creator; the Parcel is recycled only
     * after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start; without this the read would begin past the written data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun modelsComeBackWholeFromAParcel() {
        val own = ProductData(1, "Own", "Maker", "Paracetamol", "Fever", 15.0, "10", 0.0, "tablets", "img", "1", "link", null, "para")
        val other = own.copy(id = 2, is_own = "0", price = 30.0, discount = 50.0, description = "<b>d</b>", search_keyword = null)
        val store = StoreData("S", "1", "2", "Pune", "MH", "411005", "u", "i", "18.5", "73.8", 2.5)
        // The cases mix full models with null fields, null lists and empty lists, so each CREATOR
        // has to read back exactly what writeToParcel wrote, nulls included.
        val values = listOf(
            own to ProductData.CREATOR,
            ProductResponse(1, "ok", arrayListOf(own, other)) to ProductResponse.CREATOR,
            ProductResponse(null, null, null) to ProductResponse.CREATOR,
            ProductDetailResponse(1, "ok", arrayListOf(own), arrayListOf()) to ProductDetailResponse.CREATOR,
            ProductDetailResponse(0, null, null, arrayListOf(other)) to ProductDetailResponse.CREATOR,
            BannerResponse(1, "ok", arrayListOf("a", "b")) to BannerResponse.CREATOR,
            BannerResponse(null, null, arrayListOf()) to BannerResponse.CREATOR,
            StoreResponse(1, "ok", arrayListOf(store)) to StoreResponse.CREATOR,
            AboutUsResponse(1, "ok", AboutUsResponseObject("k", null, "about", "know")) to AboutUsResponse.CREATOR,
            InfoResponse(null, "no code") to InfoResponse.CREATOR,
            UpdateResponse(0, "update") to UpdateResponse.CREATOR
        )
        // The pairs hold creators of differing types, so each is cast to a creator of Parcelable;
        // the comparison then rests on the models' equals.
        @Suppress("UNCHECKED_CAST")
        for ((value, creator) in values) assertEquals(value, roundTrip(value, creator as Parcelable.Creator<Parcelable>))
    }

    @Test
    fun requestBodiesCarryTheModelsOwnNames() {
        val gson = Gson()
        // The whole-string comparison fixes the field names and also the order in which Gson
        // writes them.
        assertEquals(
            """{"query":"para","page_id":2,"api_version":"v2"}""",
            gson.toJson(RequestParameters.getProductParameters("para", 2))
        )
        assertEquals(
            """{"query":"","page_id":1,"lat":"18.5","lng":"73.8","is_express_delivery":1}""",
            gson.toJson(RequestParameters.getStoreParameters("", 1, "18.5", "73.8", true))
        )
        // With express delivery off the field is null, which Gson leaves out of the body by
        // default.
        assertNull(RequestParameters.getStoreParameters("", 1, "0", "0", false).is_express_delivery)
        assertEquals("""{"product_id":4,"search_keyword":"#"}""", gson.toJson(RequestParameters.getProductById(4, "#")))

        Host.prepare()
        ApplicationSession.putData("firebaseToken", "tok")
        // gcm_id must equal the token put into the session just above.
        assertEquals(
            """{"device_id":"a1b2c3d4e5f60718","device_os":"Android","gcm_id":"tok","app_version":"1.9","os_version":"35"}""",
            gson.toJson(RequestParameters.getInfoParameter(app))
        )
        // Only the content type is pinned by value; the timezone entry only has to be present.
        val header = RequestParameters.getHeaderParameter(app)
        assertEquals("application/json", header["Content-Type"])
        assertTrue(header.containsKey("timezone"))
    }
}
