/*
 * Base activity that holds an optional UserCase and the current fragment, and offers shared
 * helpers for the loading overlay, the no-internet dialog and simple OK dialogs. Subclasses call
 * initUserCase before using userCase, which stays null until then. The register dialog is the only
 * helper that navigates: confirming it opens WelcomeActivity.
 */
package com.renrovio.evterel.common.view

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity

open class BasicActivity : AppCompatActivity() {

    /**
     * Null until initUserCase runs, so callers must either call it first or handle null.
     */
    var userCase:UserCase? = null
    fun initUserCase() {
        userCase = UserCase(this)
    }


    /**
     * Only stored here; nothing in this class reads or changes it.
     */
    var currFragment:BasicFragment? = null

    /**
     * Takes a View so a layout can bind it directly through an onClick attribute; the view itself
     * is not used.
     */
    fun goBack(v: View){
        finish()
    }

    open fun setLoading(visibility:Int){
        // The layout must contain R.id.my_loading_layout, otherwise findViewById returns null and
        // setting visibility throws.
        findViewById<View>(R.id.my_loading_layout).visibility = visibility
    }


    fun noConnectionDialog(cancelable:Boolean = true){
           // The cast assumes EvterelApplication is the app class; otherwise it throws
           // ClassCastException.
           val app = application as EvterelApplication
           app.showNoInternetDialog(this, cancelable)
    }
    /**
     * Error dialog with a title; pressing OK only dismisses it.
     */
    fun showError(message:String){
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.common_error))
            .setMessage(message)
            .setPositiveButton(getString(R.string.member_ok)){di,i->

            }
            .show()
    }

    fun showOkMessage(message:String){
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.member_ok)){dd,ii->

            }
            .show()
    }

    /**
     * Not cancelable, so the dialog can only be closed with OK, which always leads to
     * WelcomeActivity.
     */
    fun showOkRegister(){
        AlertDialog.Builder(this)
            .setMessage(R.string.register_ok_register)
            .setCancelable(false)
            .setPositiveButton(R.string.member_ok){dd,ii->
                val intent = Intent(applicationContext, WelcomeActivity::class.java)
                // CLEAR_TOP removes any activities above an existing WelcomeActivity in the task,
                // so the back stack does not return to the registration screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            .show()
    }
}
