/*
 * Fetches the channel list through UserCase on Retrofit's async queue. On a response that has a
 * body, it stores the channels as JSON in AppPreferences, which ChannelsFragment reads at startup,
 * and then publishes the whole data object through LiveData. Failures and bodyless responses
 * change neither the cache nor the LiveData.
 */
package com.renrovio.evterel.view.feature.channels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.ChannelDataVO
import com.renrovio.evterel.models.ChannelsVO
import com.renrovio.evterel.utils.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelsViewModel(context: Context): BaseViewModel() {

    //region Variable declaration
    private var userCase: UserCase
    //endregion

    //region LiveData declaration
    private val _channels: MutableLiveData<ChannelsVO> by lazy {
        MutableLiveData<ChannelsVO>()
    }
    //endregion

    //region Getters
    fun getChannels(): LiveData<ChannelsVO> {
        return _channels
    }
    //endregion

    init {
        userCase = UserCase(context)
    }

    /**
     * Each call starts a separate request; nothing here cancels or merges overlapping calls.
     */
    fun channels() {
        userCase.channels().enqueue(object : Callback<ChannelDataVO> {
            override fun onFailure(call: Call<ChannelDataVO>, t: Throwable) {

            }

            override fun onResponse(call: Call<ChannelDataVO>, response: Response<ChannelDataVO>) {
                // An error status has no body and is ignored as a failure is.
                val data = response.body()?.data ?: return
                val preferences = AppPreferences(userCase.context)
                val gson = Gson()
                // Only the channels list is cached; any other fields of data exist only in the
                // published value.
                val channels = gson.toJson(data.channels)
                preferences.channels = channels
                // Retrofit delivers enqueue callbacks on Android's main thread, which setting
                // value directly requires.
                _channels.value = data
            }

        })
    }
}
