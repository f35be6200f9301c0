/*
 * Sets up locale handling when the process starts and keeps one no-internet dialog that any
 * BasicActivity can raise through showNoInternetDialog. The dialog is rebuilt only when the asking
 * activity differs from its recorded owner. It is shown only while hidden, with its OK button and
 * cancelability taken from the current call.
 */
package com.renrovio.evterel

import android.app.AlertDialog
import android.app.Application
import android.view.LayoutInflater
import android.view.WindowManager
import com.renrovio.evterel.common.view.BasicActivity
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class EvterelApplication : Application() {

    /**
     * Reused while the same activity asks again, and built anew for another activity, so it never
     * stays tied to one that is gone.
     */
    var noConnectionDialog: AlertDialog? = null


    override fun onCreate() {
        super.onCreate()
        // Lingver starts from the device's current language code, such as "de" on a phone set to
        // German.
        Lingver.init(this, Locale.getDefault().language)
    }

    interface OnNoInternetListener{
        fun showDialog()
    }

    fun showNoInternetDialog(
            activity: BasicActivity,
            cancelable: Boolean) {

        try {

            // A null dialog has a null owner, so the first call always builds one here.
            if (noConnectionDialog?.ownerActivity != activity) {
                noConnectionDialog = AlertDialog.Builder(activity)
                        .setView(LayoutInflater.from(activity).inflate(R.layout.alert_nowifi_image, null))
                        .setTitle(R.string.common_error_nointernet)
                        .setMessage(R.string.common_internet_connection)
                        .create()
                noConnectionDialog?.setOwnerActivity(activity)
            }
            // A dialog already on screen is left untouched.
            if (noConnectionDialog != null && !noConnectionDialog?.isShowing!!) {
                if (!activity.isFinishing) {
                    // The button is set again on every call, so it acts on this call's activity
                    // and cancelable flag.
                    noConnectionDialog?.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.member_ok)) { dialogInterface, which ->
                        // A non-cancelable dialog sends the user back to the home tab
                        if (!cancelable) {
                            dialogInterface.dismiss()
                            if (activity is MainActivity) {
                                activity.mTabSelected = MainActivity.TABBAR.HOME
                            }
                        }
                    }
                    noConnectionDialog?.setCancelable(cancelable)

                    // show() throws BadTokenException when the activity's window token is no
                    // longer valid; it is logged and dropped.
                    try {
                        noConnectionDialog?.show()
                    } catch (exception: WindowManager.BadTokenException) {
                        exception.printStackTrace()
                    }

                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }
}
