/*
 * Lets the user switch the app between English, Spanish and Catalan. On creation the saved
 * language code is read from AppPreferences, its button is highlighted and the other two are
 * outlined. A missing or unrecognised code falls back to English, and English is applied. Every
 * button click goes through setButton, which applies the language, restyles the buttons and opens
 * MainActivity. The isSelectCall flag keeps the initial highlight from navigating.
 */
package com.renrovio.evterel.view.feature.profile.language

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.updateLang
import com.renrovio.evterel.utils.AppPreferences

class LanguageActivity : BasicActivity() {

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, LanguageActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.language_activity)

        val preferences = AppPreferences(this)
        // Each branch passes the two buttons that are not selected as the vararg, so all three
        // buttons are always styled.
        when (preferences.lang) {
            "es" -> {
                val spanishButton = findViewById<AppCompatButton>(R.id.languageSpanish)
                setButton("es", spanishButton, false, findViewById(R.id.languageEnglish), findViewById(R.id.languageCatalan))
            }
            "en" -> {
                val englishButton = findViewById<AppCompatButton>(R.id.languageEnglish)
                setButton("en", englishButton, false, findViewById(R.id.languageSpanish), findViewById(R.id.languageCatalan))
            }
            "ca" -> {
                val catalanButton = findViewById<AppCompatButton>(R.id.languageCatalan)
                setButton("ca", catalanButton, false, findViewById(R.id.languageEnglish), findViewById(R.id.languageSpanish))
            }
            else -> {
                // Any value other than the three codes lands here, and English is applied.
                updateLang("en")
                val englishButton = findViewById<AppCompatButton>(R.id.languageEnglish)
                setButton("en", englishButton, false, findViewById(R.id.languageSpanish), findViewById(R.id.languageCatalan))
            }
        }

        // The click lambda's it is a plain View, which is why setButton takes a View for the
        // selected button.
        findViewById<AppCompatButton>(R.id.languageEnglish).setOnClickListener {
            setButton("en", it, true, findViewById(R.id.languageSpanish), findViewById(R.id.languageCatalan))
        }

        findViewById<AppCompatButton>(R.id.languageSpanish).setOnClickListener {
            setButton("es", it, true, findViewById(R.id.languageEnglish), findViewById(R.id.languageCatalan))
        }

        findViewById<AppCompatButton>(R.id.languageCatalan).setOnClickListener {
            setButton("ca", it, true, findViewById(R.id.languageEnglish), findViewById(R.id.languageSpanish))
        }
    }

    /**
     * Applies lang on every call, including the first highlight in onCreate. For example, tapping
     * Catalan passes the Catalan view plus the English and Spanish buttons. Catalan gets the
     * filled primary background with white text, the other two get the outlined background with
     * primary-coloured text, and MainActivity is opened.
     */
    private fun setButton(lang: String, primaryButton: View, isSelectCall: Boolean, vararg buttons: Button) {
        updateLang(lang)

        // A selected view that is not a Button is left unstyled, but its language has already been
        // applied.
        if (primaryButton is Button) {
            primaryButton.background = ContextCompat.getDrawable(this.applicationContext, R.drawable.rounded_button_primary)
            primaryButton.setTextColor(ContextCompat.getColor(this.applicationContext, R.color.white))
        }
        buttons.forEach { button ->
            button.background = ContextCompat.getDrawable(this.applicationContext, R.drawable.rounded_button_no_border)
            button.setTextColor(ContextCompat.getColor(this.applicationContext, R.color.primary))
        }
        // Only the click listeners pass true. Without this guard, opening this screen would jump
        // straight to MainActivity.
        if (isSelectCall) {
            MainActivity.open(this)
        }
    }

}
