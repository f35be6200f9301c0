/*
 * Full-screen web page for the privacy policy, started for a result. The agree button appears only
 * after the page finishes loading and returns RESULT_OK. Backing out past the WebView's history
 * returns RESULT_CANCELED.
 */
package com.renrovio.evterel.view.feature.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatButton
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity

class PrivacyPolicyActivity : BasicActivity(){
    companion object {
        /**
         * Launches through the caller's registered launcher, so the caller's result callback
         * receives the agree or cancel outcome.
         */
        fun open(activity : Activity, result : ActivityResultLauncher<Intent>) {
            result.launch(Intent(activity, PrivacyPolicyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Makes the WebView fully opaque and swaps the spinner for the agree button, so
                // agreeing is possible only once a page load has finished.
                findViewById<WebView>(R.id.webview).alpha = 1F
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.agree).visibility = View.VISIBLE
            }
        }

        findViewById<WebView>(R.id.webview).loadUrl("https://www.iubenda.com/privacy-policy/20187250")
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true

        findViewById<AppCompatButton>(R.id.agree).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first walks the WebView's own history, so links followed inside the policy
                // are undone before the screen closes.
                if (findViewById<WebView>(R.id.webview).canGoBack()) {
                    findViewById<WebView>(R.id.webview).goBack()
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }

        })
    }
}
