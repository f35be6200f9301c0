/*
 * Loads the group chat lists and handles muting. chat_rooms and channels each check connectivity,
 * enqueue a UserCase request and publish the result to their LiveData. Both fall back to an empty
 * list or an empty ChannelsVO on every offline, failed or bodiless path. Mute and unmute reuse
 * enqueueMute from the chat package with their own listener type.
 */
package com.renrovio.evterel.view.feature.group

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.ChannelDataVO
import com.renrovio.evterel.models.ChannelsVO
import com.renrovio.evterel.models.ChatRoomDataVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.EntityMuteRequest
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.chat.ChatViewModel
import com.renrovio.evterel.view.feature.chat.enqueueMute
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupChatViewModel(val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context) : BaseViewModel() {

    /**
     * Built once per view model from the passed context; every request and connectivity check here
     * uses its context.
     */
    private var userCase: UserCase = UserCase(context)

    private val _chatRoomData: MutableLiveData<ArrayList<ChatRoomVO>> by lazy { MutableLiveData<ArrayList<ChatRoomVO>>() }
    val chatRoomData: LiveData<ArrayList<ChatRoomVO>> get() = _chatRoomData

    private val _channels: MutableLiveData<ChannelsVO> by lazy { MutableLiveData<ChannelsVO>() }
    val channels: LiveData<ChannelsVO> get() = _channels

    fun chat_rooms() {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            // Offline still publishes a value, here an empty list, so observers are never left
            // waiting.
            _chatRoomData.value = ArrayList()
        } else {
            userCase.chat_rooms().enqueue(object : Callback<ChatRoomDataVO> {
                override fun onFailure(call: Call<ChatRoomDataVO>, t: Throwable) {
                    _chatRoomData.value = ArrayList()
                }

                override fun onResponse(call: Call<ChatRoomDataVO>, response: Response<ChatRoomDataVO>) {
                    // A missing body, missing data or error status all yield an empty list, never
                    // null.
                    _chatRoomData.value = response.body()?.data?.chat_rooms ?: ArrayList()
                }
            })
        }
    }

    fun channels(groupId: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _channels.value = ChannelsVO()
        } else {
            userCase.getChannelsFromGroup(groupId).enqueue(object : Callback<ChannelDataVO> {
                override fun onFailure(call: Call<ChannelDataVO>, t: Throwable) {
                    _channels.value = ChannelsVO()
                }

                override fun onResponse(call: Call<ChannelDataVO>, response: Response<ChannelDataVO>) {
                    // Retrofit gives no body for an error response, so a non-2xx status also
                    // publishes an empty ChannelsVO.
                    _channels.value = response.body()?.data ?: ChannelsVO()
                }
            })
        }
    }

    fun muteChatroom(entity: EntityMuteRequest, listener: MuteUnmuteListener) =
        enqueueMute(userCase, onNoInternetListener, userCase.mute_chat_rooms(entity), true, listener)

    fun unmuteChatroom(type: String, id: String, listener: MuteUnmuteListener) =
        enqueueMute(userCase, onNoInternetListener, userCase.unmute_chat_rooms(type, id), false, listener)

    /**
     * Extends the chat listener, so enqueueMute, which takes ChatViewModel.MuteUnmuteListener,
     * accepts it without a cast.
     */
    interface MuteUnmuteListener : ChatViewModel.MuteUnmuteListener
}
