/*
 * Loads a group's channels and sends subscribe or unsubscribe requests through UserCase, each as
 * an asynchronous Retrofit call. Results reach the screen only through two LiveData values:
 * channels holds the latest fetched list and subscribeToChannel the outcome of the last
 * subscription request. Callers read the read-only LiveData properties, while the private mutable
 * ones are only set inside the callbacks.
 */
package com.renrovio.evterel.view.feature.channels.channelslist

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.ChannelDataVO
import com.renrovio.evterel.models.ChannelsVO
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelsListViewModel(context: Context) : BaseViewModel() {

    /**
     * The Context passed in is used only to build this UserCase.
     */
    private var userCase = UserCase(context)
    private val _channels: MutableLiveData<ChannelsVO> by lazy {
        MutableLiveData<ChannelsVO>()
    }
    val channels: LiveData<ChannelsVO>
        get() = _channels

    private val _subscribeToChannel: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val subscribeToChannel: LiveData<Boolean>
        get() = _subscribeToChannel

    /**
     * Returns at once; a successful response replaces the value observed through channels.
     */
    fun channels(idGroup: String) {
        userCase.getChannelsFromGroup(idGroup).enqueue(object : Callback<ChannelDataVO> {
            override fun onResponse(call: Call<ChannelDataVO>, response: Response<ChannelDataVO>) {
                // Retrofit gives a null body for non-2xx responses; that keeps the last value, as a
                // network failure does.
                val vo = response.body() ?: return
                // Setting value directly relies on Retrofit delivering Android callbacks on the
                // main thread.
                _channels.value = vo.data
            }

            override fun onFailure(call: Call<ChannelDataVO>, t: Throwable) {
            }
        })
    }

    /**
     * Sends the subscribe flag for a single channel; the result goes to subscribeToChannel.
     */
    fun subscribe_channel(idChannel: String, subscribe: Boolean) {
        userCase.subscribe_channel(idChannel, subscribe).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // onResponse runs for any HTTP status, so only a success posts true.
                _subscribeToChannel.value = response.isSuccessful
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure also posts false, so observers cannot tell it from a rejected
                // request.
                _subscribeToChannel.value = false
            }
        })
    }
}
