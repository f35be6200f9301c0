/*
 * Sends an edited profile to the server through UserCase and publishes the returned user as
 * LiveData. When there is no network, no request is made and the listener's dialog is shown
 * instead. A user in the response is saved as Gson JSON in AppPreferences before it is posted. A
 * failed call, or a response without a user, posts a new AppUserVO built with no arguments.
 */
package com.renrovio.evterel.view.feature.profile.editprofile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.UserVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class EditProfileViewModel(val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context) : BaseViewModel() {

    private var userCase: UserCase = UserCase(context)

    // Valors
    private val _appUser: MutableLiveData<AppUserVO> by lazy { MutableLiveData<AppUserVO>() }
    /**
     * Observers get a read-only view, and only this class writes through _appUser.
     */
    val appUser: LiveData<AppUserVO>
        get() = _appUser

    fun edit_profile(appUserVO: AppUserVO) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            // Retrofit on Android delivers enqueue callbacks on the main thread, which is why both
            // callbacks can set value directly.
            userCase.edit_profile(appUserVO).enqueue(object : Callback<UserVO> {
                override fun onFailure(call: Call<UserVO>, t: Throwable) {
                    _appUser.value = AppUserVO()
                }

                override fun onResponse(call: Call<UserVO>, response: Response<UserVO>) {
                    // onResponse runs for every HTTP status; with no body it is told as a failure
                    // and the stored user stays.
                    if (response.body()?.data?.app_user == null) return onFailure(call, HttpException(response))
                    // The preferences are written before value is set, so an observer that reads
                    // the stored user sees the new one.
                    val preferences = AppPreferences(userCase.context)
                    val gson = Gson()
                    val json =  gson.toJson(response.body()?.data?.app_user)
                    preferences.appUser = json
                    _appUser.value = response.body()?.data?.app_user
                }
            })
        }
    }

}
