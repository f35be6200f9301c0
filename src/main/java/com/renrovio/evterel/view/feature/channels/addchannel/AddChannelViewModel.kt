/*
 * Sends an add-channel request through UserCase and reports the outcome as an integer in a
 * LiveData. The value is -1 when offline or when the call fails, 0 on HTTP 200, and 1 for any
 * other response code. When offline it also calls the listener so the screen can show a dialog,
 * and no request is made.
 */
package com.renrovio.evterel.view.feature.channels.addchannel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.utils.Utils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddChannelViewModel(
    val onNoInternetListener: EvterelApplication.OnNoInternetListener,
    context: Context
) : BaseViewModel() {
    private var userCase: UserCase = UserCase(context)
    private val _isAdd: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    fun isAdd(): LiveData<Int> {
        return _isAdd
    }

    fun add_channels(id_group: String, name: String, description: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isAdd.value = -1
        } else {
            userCase.add_channels(id_group, name, description)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // Only exactly 200 counts as added, so a 201 or a 403 both set 1. Retrofit
                        // on Android runs these callbacks on the main thread, which setting value
                        // directly requires.
                        if (response.code() == 200)
                            _isAdd.value = 0
                        else
                            _isAdd.value = 1
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        _isAdd.value = -1
                    }
                })
        }
    }
}
