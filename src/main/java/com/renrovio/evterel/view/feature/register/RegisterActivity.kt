/*
 * Collects email and password for a new account, requires the privacy-policy switch to be on, and
 * validates the input locally. It then asks the server whether the email may be used before moving
 * on to the name step with the partly filled NewUserVO. The policy switch turns on only through
 * the result of PrivacyPolicyActivity: tapping the privacy row while the switch is off opens that
 * screen, and tapping while it is on just clears it. Every validation failure goes through
 * showError and stops the flow.
 */
package com.renrovio.evterel.view.feature.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.NewUserVO
import com.renrovio.evterel.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : BasicActivity() {

    /**
     * Registered as a property initializer so it exists before the activity is started. Only
     * RESULT_OK turns the switch on; a cancel leaves it as it was.
     */
    val termsResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ activityResult ->
        if(activityResult.resultCode == Activity.RESULT_OK) findViewById<SwitchCompat>(R.id.switchAcceptPrivacyPolicy).isChecked = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initUserCase()
        findViewById<LinearLayout>(R.id.privacy).setOnClickListener {
            if(findViewById<SwitchCompat>(R.id.switchAcceptPrivacyPolicy).isChecked){
                findViewById<SwitchCompat>(R.id.switchAcceptPrivacyPolicy).isChecked = false
            }
            else{
                PrivacyPolicyActivity.open(this,termsResult)
            }
        }
        findViewById<AppCompatButton>(R.id.next_btn).setOnClickListener {
            val vo = NewUserVO()
            vo.password = findViewById<EditText>(R.id.register_txt_password).text.toString()
            vo.email = findViewById<EditText>(R.id.register_txt_email).text.toString()
            vo.password_confirmation =
                findViewById<EditText>(R.id.register_txt_password_confirm).text.toString()
            if(findViewById<SwitchCompat>(R.id.switchAcceptPrivacyPolicy).isChecked) {
                // Checks run in order and stop at the first failure: an empty field, then a
                // password under 6 characters (5 fails, 6 passes), then a confirmation mismatch.
                // Only after all of these does the network check run.
                if (vo.password.isNotEmpty() && vo.email.isNotEmpty() && vo.password_confirmation.isNotEmpty()) {
                    if (vo.password.length < 6) {
                        showError(getString(R.string.register_short_password))
                    } else if (vo.password != vo.password_confirmation) {
                        showError(getString(R.string.register_error_password))
                    } else {
                        if(Utils.isNetworkConnected(this)) {
                            // If userCase is null, the safe calls skip the request and the tap
                            // does nothing visible.
                            userCase?.register_check_mail(vo.email)
                                ?.enqueue(object : Callback<Boolean> {
                                    override fun onFailure(call: Call<Boolean>, t: Throwable) {
                                        setLoading(View.GONE)
                                        noConnectionDialog()
                                    }

                                    override fun onResponse(
                                        call: Call<Boolean>,
                                        response: Response<Boolean>
                                    ) {
                                        setLoading(View.GONE)
                                        // A true body means the email passed the server check and
                                        // the flow continues. False shows the email error, and a
                                        // missing body, such as from an error status, shows the
                                        // generic error.
                                        if (response.body() != null) {
                                            if (response.body()!!) {
                                                RegisterNameActivity.open(this@RegisterActivity, vo)
                                            } else {
                                                showError(resources.getString(R.string.register_error_email))
                                            }
                                        } else {
                                            showError(resources.getString(R.string.common_error))
                                        }
                                    }
                                })
                        }else{
                            noConnectionDialog()
                        }
                    }
                } else {
                    showError(getString(R.string.register_error))
                }
            }else{
                showError(getString(R.string.register_acceptPolicy))
            }
        }

        findViewById<AppCompatButton>(R.id.register_btn_cancel).setOnClickListener {
            // Cancel just closes this screen; nothing entered is kept.
            finish()
        }
    }
}
