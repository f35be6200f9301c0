/*
 * Middle registration step that receives the NewUserVO as JSON in the intent. When next is tapped,
 * it adds location and professional details from the form and passes the object on to the avatar
 * step.
 */
package com.renrovio.evterel.view.feature.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.google.gson.Gson
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.NewUserVO

class RegisterAdditonalInformation : BasicActivity() {

    private lateinit var newUserVO: NewUserVO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_additonal_information)

        val gson = Gson()
        // With no extra present it parses an empty JSON object, so the step still opens but
        // carries none of the earlier values.
        newUserVO = gson.fromJson(
            intent?.extras?.getString(KEY_NEW_USER) ?: "{}",
            NewUserVO::class.java
        )

        setEvents()
    }

    companion object {
        private const val KEY_NEW_USER = "keyNewUser"
        fun open(context: Context, newUser: NewUserVO) {
            context.startActivity(Intent(context, RegisterAdditonalInformation::class.java)
                .putExtra(KEY_NEW_USER, Gson().toJson(newUser)))
        }
    }

    fun setEvents() {
        findViewById<AppCompatButton>(R.id.next_btn).setOnClickListener {
            nextStep()
        }
    }

    private fun nextStep() {
        // Fields are copied as typed, empty text included, with no validation at this step.
        newUserVO.country = findViewById<EditText>(R.id.register_txt_country).text.toString()
        newUserVO.city = findViewById<EditText>(R.id.register_txt_city).text.toString()

        newUserVO.job_title = findViewById<EditText>(R.id.register_txt_professional_qualification).text.toString()
        newUserVO.company = findViewById<EditText>(R.id.register_txt_company).text.toString()
        newUserVO.sector = findViewById<EditText>(R.id.register_txt_sector).text.toString()

        newUserVO.professional_knowledge =
            findViewById<EditText>(R.id.register_txt_professional_knowledge).text.toString()

        // Passes the whole object onward, so values set by earlier steps go along with these.
        RegisterAvatarActivity.open(this, newUserVO)
    }

}
