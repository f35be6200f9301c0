/*
 * Backs the one-to-one chat screen. Each public action checks connectivity through Utils and shows
 * the shared no-internet dialog when offline; otherwise it enqueues a UserCase request whose
 * callback publishes the outcome. Results reach the UI through LiveData for the user, delete
 * status, and block and report flags. Mute and unmute instead report through a listener handed to
 * the top-level enqueueMute, which the group chat view model also calls. LiveData writes use
 * setValue, so they must happen on the main thread.
 */
package com.renrovio.evterel.view.feature.chat

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ContactsDataVO
import com.renrovio.evterel.models.EntityMuteRequest
import com.renrovio.evterel.utils.Utils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatViewModel(val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context) : BaseViewModel() {

    private var userCase: UserCase = UserCase(context)

    /**
     * Created on first access by lazy. Observers and writers share this one instance for the view
     * model's life.
     */
    private val _user: MutableLiveData<AppUserVO> by lazy { MutableLiveData<AppUserVO>() }
    val user: LiveData<AppUserVO> get() = _user

    private val _isDeleted: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    fun isDeleted(): LiveData<Int> {
        return _isDeleted
    }

    private val _isBlocked: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    fun isBlocked(): LiveData<Boolean> {
        return _isBlocked
    }

    private val _isReported: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    fun isReported(): LiveData<Boolean> {
        return _isReported
    }

    fun searchUser(peerId: Int) {
        // Offline, nothing is published, unlike the delete, block and report actions, so an
        // observer of user gets no value.
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            userCase.usersappById(peerId).enqueue(object : Callback<ContactsDataVO> {
                // Network failures are swallowed, and user keeps its previous value.
                override fun onFailure(call: Call<ContactsDataVO>, t: Throwable) {
                }

                override fun onResponse(call: Call<ContactsDataVO>, response: Response<ContactsDataVO>) {
                    // Only the first user is published. An empty list, a missing body or an error
                    // status leaves user unchanged.
                    response.body()?.data?.users?.firstOrNull()?.let { _user.value = it }
                }
            })
        }
    }

    fun chat_rooms_delete(id: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            // Publishing FAILURE right away lets an observer waiting on the delete resolve even
            // though no request was sent.
            _isDeleted.value = Utils.FAILURE
        } else {
            userCase.chat_rooms_delete(id).enqueue(deleteCallback())
        }
    }

    fun channel_delete(id: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isDeleted.value = Utils.FAILURE
        } else {
            userCase.delete_channels(id).enqueue(deleteCallback())
        }
    }

    /**
     * Each call builds a new callback. A response with any non-2xx status, for example 404, is
     * reported as NO_PERMISSION, while only a transport failure maps to FAILURE.
     */
    private fun deleteCallback() = object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            _isDeleted.value = Utils.FAILURE
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            _isDeleted.value = if (response.isSuccessful) Utils.OK else Utils.NO_PERMISSION
        }
    }

    fun blockUser(id: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isBlocked.value = false
        } else {
            userCase.blockUser(id).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    _isBlocked.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Success means an HTTP 2xx status; the body is not read.
                    _isBlocked.value = response.isSuccessful
                }
            })
        }
    }

    fun reportUser(id: String, reason: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isReported.value = false
        } else {
            userCase.reportUser(id, reason).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    _isReported.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // As with blocking, any non-2xx reply and any failure both publish false, so
                    // observers cannot tell them apart.
                    _isReported.value = response.isSuccessful
                }
            })
        }
    }

    /**
     * The mute call is built from entity before enqueueMute checks the network, so offline it is
     * created but never enqueued.
     */
    fun muteChatroom(entity: EntityMuteRequest, listener: MuteUnmuteListener) =
        enqueueMute(userCase, onNoInternetListener, userCase.mute_chat_rooms(entity), true, listener)

    fun unmuteChatroom(type: String, id: String, listener: MuteUnmuteListener) =
        enqueueMute(userCase, onNoInternetListener, userCase.unmute_chat_rooms(type, id), false, listener)

    /**
     * Callers get onResponse with the requested state, or onFailure when offline or when the
     * request failed.
     */
    interface MuteUnmuteListener {
        fun onResponse(isMuted: Boolean)
        fun onFailure()
    }
}

/**
 * Mute and unmute, shared with GroupChatViewModel. Offline the dialog shows and the listener fails;
 * otherwise any reply counts: mute reports true, unmute false.
 */
internal fun enqueueMute(userCase: UserCase, onNoInternetListener: EvterelApplication.OnNoInternetListener,
                         call: Call<ResponseBody>, isMuted: Boolean, listener: ChatViewModel.MuteUnmuteListener) {
    // call was created by the caller before this check, so offline it is dropped after the dialog
    // and onFailure.
    if (!Utils.isNetworkConnected(userCase.context)) {
        onNoInternetListener.showDialog()
        listener.onFailure()
    } else {
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener.onFailure()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                listener.onResponse(isMuted)
            }
        })
    }
}
