/*
 * Shows a contact form and, on submit, checks it and hands a formatted text body to an email app
 * through an ACTION_SEND intent. onCreate inflates the layout before init wires the toolbar back
 * arrow and click wires the submit button. All checks run inside the submit handler and stop at
 * the first failing field, which gets an inline error and focus. Only when every check passes is
 * the text built and passed to shareToGMail. That method points the intent at a Gmail-looking
 * activity when one resolves, and otherwise leaves the choice of app to the system.
 */
package com.welnerio.pharmacy.activity

import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.welnerio.pharmacy.R

class WriteToUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_to_us)
        init()
        click()
    }

    private fun init() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.write_to_us_title)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The back arrow closes the screen without sending anything.
                this@WriteToUsActivity.finish()
            }

        })
    }

    private fun click() {
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val etName:EditText = findViewById(R.id.etName)
                // Empty checks run in the order name, number, email, message; the first empty
                // field is flagged and later fields are not checked on this press.
                if(checkEmptyEditText(etName)) {
                    return
                }
                val etNumber:EditText = findViewById(R.id.etNumber)
                if(checkEmptyEditText(etNumber)) {
                    return
                }
                val etEmail:EditText = findViewById(R.id.etEmail)
                if(checkEmptyEditText(etEmail)) {
                    return
                }
                val etMessage:EditText = findViewById(R.id.etMessage)
                if(checkEmptyEditText(etMessage)) {
                    return
                }
                // Format checks come only after all four fields are non-empty, so an empty email
                // is reported as empty rather than as malformed.
                if (!isEmailValid(etEmail.text.toString())) {
                    etEmail.error = "Enter correct email"
                    etEmail.requestFocus()
                    return
                }
                // Only the length is tested: any 10-character entry passes, and 9 or 11 characters
                // fail.
                if (etNumber.text.toString().length != 10) {
                    etNumber.error = "Enter correct number"
                    etNumber.requestFocus()
                    return
                }
                val name=etName.text.toString()
                // The selected spinner item is turned into text by the string template; a null
                // selection would become the word "null".
                val code="${findViewById<Spinner>(R.id.spCountry).selectedItem}"
                val number=etNumber.text.toString()
                val email=etEmail.text.toString()

                val sharedData="Name : "+name+"\n\nContact : "+code+"-"+number+"\n\nEmail : "+email+"\n\nMessage : "+etMessage.text
                shareToGMail(sharedData)

            }
        })
    }

    private fun isEmailValid(email: CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun checkEmptyEditText(editText: EditText): Boolean {
        // Only an exactly empty string counts as empty, so input made only of spaces passes this
        // check.
        if(editText.text.toString()=="") {
            editText.error = "Enter Value"
            editText.requestFocus()
            return true
        }
        return false
    }

    private fun shareToGMail(content:String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@store.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_TEXT, content)

        val pm = packageManager
        val matches = pm.queryIntentActivities(emailIntent, 0)

        // Prefer the Gmail app when it is installed
        var best: ResolveInfo? = null
        // Each match is tested and best is overwritten each time, so when several activities look
        // like Gmail, the last one in the list is used.
        for (info in matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best =
                info

        // When no Gmail-like match is found, the intent stays implicit and the system resolves it.
        if (best != null) emailIntent.setClassName(
            best.activityInfo.packageName,
            best.activityInfo.name
        )
        startActivity(emailIntent)
    }
}
