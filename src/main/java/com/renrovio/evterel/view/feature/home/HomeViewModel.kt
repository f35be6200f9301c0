/*
 * Drives the home screen's data: channels, chat rooms, the user's profile, search results, trend
 * statistics and contact request replies. Each action checks connectivity first and shows the
 * shared no-internet dialog when offline; otherwise it enqueues a UserCase request. List and
 * profile results go to LiveData. Channels, profile, trendings and analytics are also cached in
 * AppPreferences. getAnalytics chains two requests through syncStatistics, and the contact request
 * actions report through a listener.
 */
package com.renrovio.evterel.view.feature.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ChannelDataVO
import com.renrovio.evterel.models.ChannelsVO
import com.renrovio.evterel.models.ChatRoomDataVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.DataAnalyticsVO
import com.renrovio.evterel.models.SearchesVO
import com.renrovio.evterel.models.UserTrendingsVO
import com.renrovio.evterel.models.UserVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeViewModel(val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context) : BaseViewModel() {

    private var userCase: UserCase = UserCase(context)

    private val _channels: MutableLiveData<ChannelsVO> by lazy { MutableLiveData<ChannelsVO>() }
    val channels: LiveData<ChannelsVO> get() = _channels

    private val _chatRoomData: MutableLiveData<ArrayList<ChatRoomVO>> by lazy { MutableLiveData<ArrayList<ChatRoomVO>>() }
    val chatRoomData: LiveData<ArrayList<ChatRoomVO>> get() = _chatRoomData

    private val _appUser: MutableLiveData<AppUserVO> by lazy { MutableLiveData<AppUserVO>() }
    val appUser: LiveData<AppUserVO> get() = _appUser

    private val _searchComments: MutableLiveData<List<Any>> by lazy { MutableLiveData<List<Any>>() }
    val searchComments: LiveData<List<Any>> get() = _searchComments

    fun channels() {
        if (!Utils.isNetworkConnected(userCase.context)) {
            // Offline shows the dialog but publishes nothing, unlike a failed request, which
            // publishes an empty ChannelsVO.
            onNoInternetListener.showDialog()
        } else {
            userCase.channels().enqueue(object : Callback<ChannelDataVO> {
                override fun onFailure(call: Call<ChannelDataVO>, t: Throwable) {
                    _channels.value = ChannelsVO()
                }

                override fun onResponse(call: Call<ChannelDataVO>, response: Response<ChannelDataVO>) {
                    // The cache is written before publishing: the observer redraws the badge from it.
                    response.body()?.data?.let {
                        // Only the channels list is stored, as JSON, and only when data is
                        // present. An empty body leaves the previous cache in place.
                        AppPreferences(userCase.context).channels = Gson().toJson(it.channels)
                    }
                    _channels.value = response.body()?.data ?: ChannelsVO()
                }
            })
        }
    }

    fun chat_rooms() {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            // Same fallback as in the group chat view model: an empty list whenever there is
            // nothing to show.
            _chatRoomData.value = ArrayList()
        } else {
            userCase.chat_rooms().enqueue(object : Callback<ChatRoomDataVO> {
                override fun onFailure(call: Call<ChatRoomDataVO>, t: Throwable) {
                    _chatRoomData.value = ArrayList()
                }

                override fun onResponse(call: Call<ChatRoomDataVO>, response: Response<ChatRoomDataVO>) {
                    _chatRoomData.value = response.body()?.data?.chat_rooms ?: ArrayList()
                }
            })
        }
    }

    fun get_profile() {
        if (!Utils.isNetworkConnected(userCase.context)) {
            // Offline leaves appUser untouched, while a failure or an empty reply publishes a
            // blank AppUserVO.
            onNoInternetListener.showDialog()
        } else {
            userCase.get_profile().enqueue(object : Callback<UserVO> {
                override fun onFailure(call: Call<UserVO>, t: Throwable) {
                    _appUser.value = AppUserVO()
                }

                override fun onResponse(call: Call<UserVO>, response: Response<UserVO>) {
                    val user = response.body()?.data?.app_user
                    // The cached JSON is written only for a real user, so a blank AppUserVO never
                    // overwrites the stored profile.
                    user?.let { AppPreferences(userCase.context).appUser = Gson().toJson(it) }
                    _appUser.value = user ?: AppUserVO()
                }
            })
        }
    }

    fun get_searches(text: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _searchComments.value = ArrayList()
        } else {
            userCase.get_searches(text).enqueue(object : Callback<SearchesVO> {
                override fun onFailure(call: Call<SearchesVO>, t: Throwable) {
                    _searchComments.value = ArrayList()
                }

                override fun onResponse(call: Call<SearchesVO>, response: Response<SearchesVO>) {
                    // Rooms go first, then messages. With 2 rooms and 3 messages the list has 5
                    // items: rooms at positions 0 and 1 and messages at 2 to 4. Readers of this
                    // List<Any> must check each item's type.
                    val items = ArrayList<Any>()
                    response.body()?.data?.let {
                        it.chat_rooms?.let { rooms -> items.addAll(rooms) }
                        it.msgs?.let { msgs -> items.addAll(msgs) }
                    }
                    _searchComments.value = items
                }
            })
        }
    }

    /**
     * Stores trendings, then analytics when due; listener.onFinish runs once on every path.
     */
    fun getAnalytics(listener: TendencesListener) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            listener.onFinish()
        } else {
            userCase.get_user_trendings().enqueue(object : Callback<UserTrendingsVO> {
                // A failed trendings request still moves on to the analytics step. The stored
                // trendings are kept, and onFinish is still reached.
                override fun onFailure(call: Call<UserTrendingsVO>, t: Throwable) {
                    syncStatistics(listener)
                }

                override fun onResponse(call: Call<UserTrendingsVO>, response: Response<UserTrendingsVO>) {
                    response.body()?.data?.let {
                        val preferences = AppPreferences(userCase.context)
                        // Missing lists are stored as empty, so a reply with data but no
                        // tendency_channels clears the stored ones.
                        preferences.tendencyChannels = it.tendency_channels ?: listOf()
                        preferences.topComments = it.top_comments ?: listOf()
                    }
                    syncStatistics(listener)
                }
            })
        }
    }

    private fun syncStatistics(listener: TendencesListener) {
        // mustSyncStatistics in AppPreferences decides whether analytics are due. When they are
        // not, the chain ends here without a request.
        if (!AppPreferences(userCase.context).mustSyncStatistics()) {
            listener.onFinish()
            return
        }
        userCase.get_analytics().enqueue(object : Callback<DataAnalyticsVO> {
            override fun onFailure(call: Call<DataAnalyticsVO>, t: Throwable) {
                listener.onFinish()
            }

            override fun onResponse(call: Call<DataAnalyticsVO>, response: Response<DataAnalyticsVO>) {
                // Analytics are cached only when data is present. A missing body keeps the old
                // value, and onFinish still runs.
                response.body()?.data?.let { AppPreferences(userCase.context).analytics = it }
                listener.onFinish()
            }
        })
    }

    fun acceptContactrequest(user_id: Int, listener: ContactRequestListener) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            // Offline, the listener is never called, so a caller waiting for onOk or onFailure
            // gets neither.
            onNoInternetListener.showDialog()
        } else {
            userCase.acceptContactRequest(user_id).enqueue(contactRequestCallback(listener))
        }
    }

    fun declineContactrequest(user_id: Int, listener: ContactRequestListener) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            userCase.declineContactRequest(user_id).enqueue(contactRequestCallback(listener))
        }
    }

    /**
     * Shared by accept and decline. Only a 2xx status counts as onOk; an error status and a
     * transport failure both reach onFailure.
     */
    private fun contactRequestCallback(listener: ContactRequestListener) = object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            listener.onFailure()
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) listener.onOk() else listener.onFailure()
        }
    }

    /**
     * Marks the end of getAnalytics and carries no result; the fetched values exist only in
     * AppPreferences.
     */
    interface TendencesListener {
        fun onFinish()
    }

    interface ContactRequestListener {
        fun onOk()
        fun onFailure()
    }
}
