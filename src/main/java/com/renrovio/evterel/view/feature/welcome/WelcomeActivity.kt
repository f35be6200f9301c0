/*
 * Entry screen that applies the app language, fetches the push token, wires the login and register
 * buttons and asks for permissions in a chain. The notification-policy request uses the older
 * requestPermissions callback; the microphone request's result then triggers the
 * post-notifications request. Depending on AppPreferences, initApp sends first-time users to
 * onboarding, or opens the main screen and closes this one when a userId is stored. Incoming
 * ACTION_SEND text or image shares go to ShareActivity once onboarding has been seen.
 * AppPreferences is constructed again on each read rather than kept in a field.
 */
package com.renrovio.evterel.view.feature.welcome

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.updateLang
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.login.LoginActivity
import com.renrovio.evterel.view.feature.onboarding.OnBoardingActivity
import com.renrovio.evterel.view.feature.register.RegisterActivity
import com.renrovio.evterel.view.feature.share.ShareActivity
import java.util.Locale

class WelcomeActivity : BasicActivity() {

    /**
     * Used only for POST_NOTIFICATIONS, and its result is ignored, so a denial gets no follow-up.
     * It is registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Asks for the notification permission once the microphone request has been answered
    private val permissionLauncherMicrophone: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            checkPostNotifications()
        }

    companion object {
        /**
         * The request code passed to ActivityCompat.requestPermissions and matched in
         * onRequestPermissionsResult.
         */
        private const val ACCESS_NOTIFICATIONS_CODE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // checkMicrophone is what leads to the notification permission request, at once when the
        // microphone is already granted, else once its result comes back. initApp runs last because it may finish this activity.
        checkNotifications()
        setLanguage()
        getTokenFirebase()
        initUserCase()
        setButtonsEvents()
        checkMicrophone()
        initApp()

        // This runs after initApp, and finish() only schedules the close, so a share is still
        // forwarded after MainActivity is opened. The firstTime checks drop shares until
        // onboarding has been seen, and actions other than ACTION_SEND are ignored.
        when (intent?.action) {
            Intent.ACTION_SEND -> {
                if ("text/plain" == intent.type) {
                    if (!AppPreferences(this).firstTime) {
                        handleSendText(intent) // Handle text being sent
                    }
                } else if (intent.type?.startsWith("image/") == true) {
                    if (!AppPreferences(this).firstTime) {
                        handleSendImage(intent) // Handle single image being sent
                    }
                }
            }
        }


    }

    /**
     * A missing EXTRA_TEXT does nothing. The last argument is true only when a userId is stored.
     */
    private fun handleSendText(intent: Intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let {

            ShareActivity.open(this, it, null, AppPreferences(this).userId.isNotEmpty())

        }
    }

    /**
     * The safe cast skips streams that are not a Uri, and the Uri is passed on as a string.
     */
    private fun handleSendImage(intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
           ShareActivity.open(this, null, it.toString(), AppPreferences(this).userId.isNotEmpty())

        }
    }

    private fun handleSendMultipleImages(intent: Intent) {
        intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
    }

    /**
     * The literal is the same string as Manifest.permission.RECORD_AUDIO. Either branch ends in
     * checkPostNotifications, directly or through the launcher callback.
     */
    private fun checkMicrophone() {
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.RECORD_AUDIO"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncherMicrophone.launch("android.permission.RECORD_AUDIO")
        } else checkPostNotifications()
    }

    /**
     * Below API 33 this does nothing, because POST_NOTIFICATIONS is requested only on TIRAMISU and
     * later.
     */
    private fun checkPostNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

    }

    /**
     * A stored language wins. Otherwise the device language is used if it is listed in
     * R.array.langs, else the first entry; with langs ["en","es"], a device set to "fr" gets "en"
     * and one set to "es" gets "es".
     */
    private fun setLanguage() {
        val langs: Array<out String> = resources.getStringArray(R.array.langs)
        if (AppPreferences(this).lang.isEmpty()) {
            updateLang(
                if (!langs.contains(Locale.getDefault().language)
                ) langs[0] else Locale.getDefault().language
            )
        } else {
            updateLang(AppPreferences(this).lang)
        }
    }

    /**
     * The request is asynchronous and failures are dropped silently. The listener is added before
     * initUserCase runs, and userCase?. skips the push-id update if userCase is still null when it
     * fires. The token is saved locally either way.
     */
    private fun getTokenFirebase() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }
            val token = task.result
            if (token != null) {
                userCase?.updatePushId(token)
                AppPreferences(this).tokenFirebase = token
                Log.d("PushManager", "token $token")
            }
        })

    }


    fun setButtonsEvents() {
        findViewById<AppCompatButton>(R.id.welcome_btn_login).setOnClickListener {
            startActivity(
                Intent(this, LoginActivity::class.java)
            )
        }
        findViewById<AppCompatButton>(R.id.welcome_btn_create_account)
            .let {
                // Restyles the create-account label through Utils.spannableString before attaching
                // the click handler.
                it.text = Utils.spannableString(findViewById<AppCompatButton>(R.id.welcome_btn_create_account).text)
                it.setOnClickListener {
                    startActivity(
                        Intent(this, RegisterActivity::class.java)
                    )
                }
            }
    }

    /**
     * Onboarding is started without finish(), so this screen stays underneath it. With neither a
     * first-time flag nor a stored userId, the welcome buttons stay shown.
     */
    private fun initApp() {
        if (AppPreferences(this).firstTime) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
        } else if (AppPreferences(this).userId.isNotEmpty()) {
            MainActivity.open(this)
            finish()
        }
    }

    /**
     * When the permission is not yet granted, the outcome comes back through
     * onRequestPermissionsResult with ACCESS_NOTIFICATIONS_CODE.
     */
    private fun checkNotifications() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_NOTIFICATION_POLICY),
                ACCESS_NOTIFICATIONS_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was cancelled, so nothing is shown.
        if (grantResults.isEmpty()) {
            return
        }
        when (requestCode) {
            // Only the first result is checked, since this code always requests a single
            // permission; a denial shows a short toast.
            ACCESS_NOTIFICATIONS_CODE ->
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        this,
                        getString(R.string.read_contacts_permission),
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }
}
