/*
 * Fills the contact form and submits it. Each invalid field has to block sending and show its
 * error, and a valid form has to open a send intent with the fields laid out as one text.
 */
package com.welnerio.pharmacy

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.EditText
import com.welnerio.pharmacy.activity.WriteToUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WriteToUsTest {
    private lateinit var form: WriteToUsActivity

    @Before
    fun setUp() {
        form = Robolectric.buildActivity(WriteToUsActivity::class.java).setup().get()
    }

    private fun field(id: Int) = form.findViewById<EditText>(id)!!

    private fun submit(): Intent? {
        form.findViewById<View>(R.id.btnSubmit)!!.performClick()
        return shadowOf(form).nextStartedActivity
    }

    @Test
    fun eachBadFieldShowsItsErrorInOrder() {
        val steps = listOf(
            R.id.etName to "Asha", R.id.etNumber to "98765", R.id.etEmail to "asha@", R.id.etMessage to "Need Metformin"
        )
        // Each pass submits with the next field still empty and expects its error, then types a
        // value so the later checks can run.
        for ((id, value) in steps) {
            assertNull(submit())
            assertEquals("Enter Value", field(id).error)
            field(id).setText(value)
        }
        // With all four fields filled, the email is checked before the number: the short email
        // fails first, then the five digits fail.
        assertNull(submit())
        assertEquals("Enter correct email", field(R.id.etEmail).error)
        field(R.id.etEmail).setText("asha@mail.example")
        assertNull(submit())
        assertEquals("Enter correct number", field(R.id.etNumber).error)
    }

    @Test
    fun goodInputSendsTheTextToTheMailAppPreferringGmail() {
        // Two apps answer a plain-text send, and the form has to pick com.google.android.gm over
        // the other.
        for (app in listOf("org.example.mail", "com.google.android.gm")) {
            val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app; name = "$app.Compose" } }
            shadowOf(form.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), info)
        }
        field(R.id.etName).setText("Asha")
        field(R.id.etNumber).setText("9876543210")
        field(R.id.etEmail).setText("asha@mail.example")
        field(R.id.etMessage).setText("Need Metformin")
        val mail = submit()!!
        assertEquals("com.google.android.gm.Compose", mail.component!!.className)
        // The number gains a +91- prefix, and the fields are joined by blank lines.
        assertEquals(
            "Name : Asha\n\nContact : +91-9876543210\n\nEmail : asha@mail.example\n\nMessage : Need Metformin",
            mail.getStringExtra(Intent.EXTRA_TEXT)
        )
    }
}
