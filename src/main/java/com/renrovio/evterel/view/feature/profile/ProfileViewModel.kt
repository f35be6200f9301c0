/*
 * Holds profile screen state as read-only LiveData backed by private mutable holders created
 * lazily on first use. get_profile reads the stored user JSON from AppPreferences, parses it with
 * Gson into appUser and then reloads interests, so one call fills both. deleteUser checks
 * connectivity first and reports the server outcome through userDeleted.
 */
package com.renrovio.evterel.view.feature.profile

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.DataInterestsVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileViewModel(val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context): BaseViewModel() {
    /**
     * Wraps the context; every other method reaches preferences and utilities through
     * userCase.context.
     */
    private var userCase: UserCase = UserCase(context)
    private val _appUser: MutableLiveData<AppUserVO> by lazy {
        MutableLiveData<AppUserVO>()
    }
    val appUser: LiveData<AppUserVO>
        get() = _appUser

    private val _interests: MutableLiveData<DataInterestsVO> by lazy {
        MutableLiveData<DataInterestsVO>()
    }
    val interests: LiveData<DataInterestsVO>
        get() = _interests

    private val _userDeleted: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val userDeleted: LiveData<Boolean>
        get() = _userDeleted


    fun get_profile(){
        val appUserPreferences = Gson().fromJson(
            AppPreferences(userCase.context).appUser,
            AppUserVO::class.java
        )
        // Assigning value (not postValue) means get_profile must be called on the main thread.
        _appUser.value = appUserPreferences
        get_interests()
    }

    fun get_interests()
    {
        _interests.value = Utils.getInterest(userCase.context)
    }

    fun deleteUser()
    {
        // When offline, no request is sent and userDeleted keeps its previous value; the listener
        // shows the dialog instead.
        if(!Utils.isNetworkConnected(userCase.context))
            onNoInternetListener.showDialog()
        else
        userCase.deleteUser().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A transport error or an exception during the call counts as a failed deletion.
                _userDeleted.value = false
            }
            // Called for any HTTP reply whatever its status code, so only a success is reported as
            // true.
            override fun onResponse(call: Call<ResponseBody>,response: Response<ResponseBody>) {
                _userDeleted.value = response.isSuccessful
            }
        })
    }
}
