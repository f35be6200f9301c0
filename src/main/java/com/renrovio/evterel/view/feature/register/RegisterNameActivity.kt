/*
 * Collects the first name and surnames for a registration flow. `open` serializes a `NewUserVO` to
 * JSON into the launch intent, and `onCreate` parses it back before wiring the button. On each
 * tap, `nextStep` copies both fields into that object and opens `RegisterAdditonalInformation`
 * with it, or shows an error.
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

class RegisterNameActivity: BasicActivity() {

    companion object {
        private const val KEY_NEW_USER = "keyNewUser"
        fun open(context: Context, newUser: NewUserVO){
            val intent = Intent(context, RegisterNameActivity::class.java).putExtra(KEY_NEW_USER, Gson().toJson(newUser))
            context.startActivity(intent)
        }
    }

    private lateinit var newUserVO: NewUserVO

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_name)

        val gson = Gson()
        // A missing extra falls back to "{}", so Gson parses an empty object instead of receiving
        // null.
        val json= intent?.extras?.getString(KEY_NEW_USER) ?: "{}"
        newUserVO = gson.fromJson(json, NewUserVO::class.java)

        setEvents()
    }

    fun setEvents() {
        findViewById<AppCompatButton>(R.id.next_btn).setOnClickListener {
            nextStep()
        }
    }

    private fun nextStep(){
        newUserVO.name = findViewById<EditText>(R.id.register_txt_name).text.toString()
        newUserVO.surnames = findViewById<EditText>(R.id.register_txt_surname).text.toString()

        // Text is not trimmed, so a single space in either field still passes this check.
        if(newUserVO.name.length > 0 && newUserVO.surnames.length > 0){
            RegisterAdditonalInformation.open(this, newUserVO)
        }else{
            showError(resources.getString(R.string.register_error))
        }
    }
}
