/*
 * Handles sign-in: it wires the login, cancel and forgot-password views, and on Android 13 and
 * later it asks for the notification permission before logging in. The login request sends the
 * typed email and password together with the stored Firebase token and language. On success it
 * saves the session and user fields in AppPreferences, opens MainActivity and closes the
 * activities in the task. Requests go through userCase?., which initUserCase sets up in onCreate
 * before any click handler can run. The loading indicator is hidden again on each outcome.
 */
package com.renrovio.evterel.view.feature.login

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.LoginError
import com.renrovio.evterel.models.UserVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        initUserCase()
        setEvents()
    }

    fun setEvents(){
        findViewById<AppCompatButton>(R.id.login_btn_login).setOnClickListener {
            login()
        }
        findViewById<AppCompatButton>(R.id.login_btn_cancel).setOnClickListener {
            finish()
        }
        // The link text is rebuilt from the view's own layout text through Utils.spannableString.
        findViewById<TextView>(R.id.login_forgot_password).text = Utils.spannableString(findViewById<TextView>(R.id.login_forgot_password).text)
        findViewById<TextView>(R.id.login_forgot_password).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogLayout = inflater.inflate(R.layout.dialog_forgot_password, null)
            val editText  = dialogLayout.findViewById<EditText>(R.id.emailForgotPassword)
            builder.setTitle(R.string.login_welcome_forgotpassword_question)
            builder.setMessage(R.string.login_welcome_forgotpassword_message)
            // The email is read when the button is clicked and is sent unchecked, even if it is
            // blank.
            builder.setPositiveButton(R.string.login_welcome_forgotpassword_button){_, _ ->
                forgotPassword(editText.text.toString())
            }
            builder.setView(dialogLayout)
            builder.show()
        }
    }

    /**
     * This method never shows the loading indicator itself, but it still hides it on every
     * outcome.
     */
    private fun forgotPassword(email: String){
        if (!Utils.isNetworkConnected(this)) {
            noConnectionDialog()
            setLoading(View.GONE)
            return
        }
        userCase?.forgot_password(email)?.enqueue( object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                setLoading(View.GONE)
                // Only an exact 200 counts as success; a 204, for example, shows the generic
                // error.
                if(response.code() == 200){
                    showOkMessage(resources.getString(R.string.login_welcome_forgotpassword_ok_message))
                }else{
                    showError(resources.getString(R.string.some_error))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                setLoading(View.GONE)
                showError(resources.getString(R.string.some_error))
            }
        })
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, which the
     * Activity Result API requires. The result is ignored, and login goes ahead whether the
     * permission was granted or denied.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        keepLogin()
    }

    fun login(){
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // log in directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                keepLogin()
            }else{
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }else{
            keepLogin()
        }
    }

    private fun keepLogin(){
        setLoading(View.VISIBLE)
        // The request needs both the stored Firebase token and the stored language; if either is
        // empty, nothing is sent and an error is shown.
        val fbToken = AppPreferences(this).tokenFirebase
        if(fbToken.isNotEmpty()){
            val lang = AppPreferences(this).lang
            if(lang.isNotEmpty()){
                // Connectivity is checked only after the token and language are found.
                if (!Utils.isNetworkConnected(this)) {
                    noConnectionDialog()
                    setLoading(View.GONE)
                    return
                }
                userCase?.login_user(
                    findViewById<EditText>(R.id.login_txt_email).text.toString(),
                    findViewById<EditText>(R.id.login_txt_password).text.toString(),
                    fbToken,lang
                )?.enqueue( object : Callback<UserVO> {
                    override fun onResponse(call: Call<UserVO>, response: Response<UserVO>) {
                        setLoading(View.GONE)
                        // Retrofit fills body() only for a successful status whose payload parsed,
                        // so only that case saves the user.
                        if (response.body() != null){
                            val user = response.body()
                            user?.let{
                                saveUserInLocal(user)
                            }
                        }else{
                            response.errorBody()?.let {
                                // string() consumes the error stream, so it is read once and kept
                                // in body.
                                val body = it.string()
                                if (body.isNotEmpty() && response.code() == 200){
                                    val error = Gson().fromJson(body, LoginError::class.java)
                                    if(error == null || error.errors.isEmpty()){
                                        showError(resources.getString(R.string.some_error))
                                    }else{
                                        showError(resources.getString(R.string.some_error))
                                    }
                                }else{
                                    // For example, a 401 fails the code == 200 test and shows the
                                    // login-specific error instead of the generic one.
                                    showError(resources.getString(R.string.login_welcome_login_error))
                                }
                            } ?: run{
                                // Reached when there is neither a body nor an error body, such as
                                // a successful status with an empty payload.
                                showError(resources.getString(R.string.some_error))
                            }
                        }
                    }
                    override fun onFailure(call: Call<UserVO>, t: Throwable) {
                        setLoading(View.GONE)
                        showError(resources.getString(R.string.some_error))
                    }
                })
            }
        }
        // This runs right after the request is enqueued, without waiting for it. It fires only
        // when the token or the stored language is empty, which are the cases where the nested
        // checks sent nothing.
        if (fbToken.isEmpty() || AppPreferences(this).lang.isEmpty()) {
            setLoading(View.GONE)
            showError(resources.getString(R.string.some_error))
        }
    }

    fun saveUserInLocal(user : UserVO){
        AppPreferences(this).token = user.data.session.token
        AppPreferences(this).userId = user.data.app_user.id.toString()
        AppPreferences(this).userEmail = user.data.app_user.email
        AppPreferences(this).userName = user.data.app_user.name
        // The optional fields are written only when non-null, so a value saved earlier stays when
        // the server sends null.
        user.data.app_user.surnames?.let{
            AppPreferences(this).userSurname = it
        }
        user.data.app_user.avatar_url?.let{
            AppPreferences(this).userAvatar = it
        }
        user.data.app_user.public_status?.let{
            AppPreferences(this).userStatus = it
        }
        MainActivity.open(this)
        // Closes this activity and the ones below it in the task, so pressing back from
        // MainActivity does not return to login.
        finishAffinity()
    }

}
