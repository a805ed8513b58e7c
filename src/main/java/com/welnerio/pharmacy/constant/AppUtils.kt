/*
 * Stateless UI and input helpers. They show or dismiss a progress dialog only when its state must
 * change, validate emails and strings that may hold the literal text "null", and show messages as
 * a toast or, from 250 characters up, as a dialog. They also show and hide the soft keyboard and
 * open a URL in a browser.
 */
package com.welnerio.pharmacy.constant

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.welnerio.pharmacy.customeview.CustomProgressDialog

object AppUtils {

    fun showAndHideDialog(dialog: CustomProgressDialog?, isShow: Boolean) {
        // The isShowing checks avoid showing twice or dismissing a hidden dialog; a null dialog is
        // ignored.
        if (isShow && dialog != null && !dialog.isShowing)
            dialog.show()
        else if (!isShow && dialog != null && dialog.isShowing)
            dialog.dismiss()
    }

    fun isValidEmail(target: CharSequence): Boolean {
        // Empty input is rejected before the email pattern runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    fun showToast(context: Context, message: String?) {
        if (message != null && message.isNotEmpty()) {
            // Long messages are shown in a dialog instead of a toast
            if (message.length < 250) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            } else {
                AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("Ok") { di, _ -> di.dismiss() }
                    .show()
            }
        }
    }

    /**
     * Same routing as the overload above, but a null or empty message toasts default instead,
     * whatever its length.
     */
    fun showToast(context: Context, message: String?, default:String) {
        when {
            message != null && message.isNotEmpty() -> {
                when {
                    message.length < 250 -> {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        AlertDialog.Builder(context)
                            .setMessage(message)
                            .setPositiveButton("Ok") { di, _ -> di.dismiss() }
                            .show()
                    }
                }
            }
            else -> {
                Toast.makeText(context, default, Toast.LENGTH_LONG).show()
            }
        }

    }

    fun userVerificationType(countryCode: String): Boolean {
        when {
            // Substring match, so "+91" and "91" return true, as does any code containing those
            // digits, e.g. "591".
            countryCode.contains("91") -> {
                return true
            }
            else -> {
                return false
            }
        }
    }

    fun appValidateString(target: String?): Boolean {
        // True only for non-null, non-empty text other than "null" in any case, e.g. "NULL" gives
        // false.
        return !(target == null || target.isEmpty() || target.equals("null", ignoreCase = true))

    }

    fun appValidateString(target: String?, default:String): String {
        // Falls back to default under the same three conditions that make the Boolean overload
        // return false.
        if (target == null || target.isEmpty() || target.equals("null", ignoreCase = true)) {
            return default
        }
        else {
            return target
        }

    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view must be attached to a window, since its token identifies the input to hide.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun openKeyBoard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles rather than only showing, so calling it while the keyboard is visible hides
        // it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
    fun redirectToWeb(context: Context, url:String =""){
        // The empty default for url selects Constants.APP_REDIRECT_URL.
        val redirectUrl = if(url == "") Constants.APP_REDIRECT_URL else url
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))


    }

}
