/*
 * Loads user lists, chat rooms and contact requests through UserCase's Retrofit calls and hands
 * the results to the screen. Each public method first checks connectivity with
 * Utils.isNetworkConnected; when offline it only calls onNoInternetListener.showDialog and sends
 * no request. Otherwise the call is enqueued asynchronously, and its callback publishes to
 * appUsers or chatRoom or reports to a ContactRequestListener. getAppContacts and getUsersFiltered
 * both write the same appUsers stream, so observers see whichever response arrived last, with no
 * mark of which query produced it.
 */
package com.renrovio.evterel.view.feature.messages

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ChatDataVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.ContactRequestResponse
import com.renrovio.evterel.models.ContactsAppUserDataV0
import com.renrovio.evterel.models.ContactsDataVO
import com.renrovio.evterel.models.RequestFilterParams
import com.renrovio.evterel.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagesViewModel(val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context) : BaseViewModel() {

    /**
     * The context given here is reused through userCase.context for every connectivity check.
     */
    private var userCase: UserCase = UserCase(context)

    /**
     * Private mutable holder exposed read-only through appUsers; it is created on first access.
     */
    private val _appUsers: MutableLiveData<ArrayList<AppUserVO>> by lazy { MutableLiveData<ArrayList<AppUserVO>>() }
    val appUsers: LiveData<ArrayList<AppUserVO>> get() = _appUsers

    private val _chatRoom: MutableLiveData<ChatRoomVO> by lazy { MutableLiveData<ChatRoomVO>() }
    val chatRoom: LiveData<ChatRoomVO> get() = _chatRoom

    fun getAppContacts() {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            // Retrofit delivers this callback on the main thread on Android, which is why
            // LiveData.value can be set directly instead of through postValue.
            userCase.getContacts().enqueue(object : Callback<ContactsAppUserDataV0> {
                override fun onFailure(call: Call<ContactsAppUserDataV0>, t: Throwable) {
                    // A failed call still publishes an empty list, so observers get an update
                    // instead of waiting.
                    _appUsers.value = ArrayList()
                }

                override fun onResponse(call: Call<ContactsAppUserDataV0>, response: Response<ContactsAppUserDataV0>) {
                    val itemsMutableResult = ArrayList<AppUserVO>()

                    // Retrofit also calls onResponse for HTTP error statuses, where body() is
                    // null; that case, or missing data or users, publishes an empty list.
                    response.body()?.data?.let {
                        it.users?.let { items ->
                            for (item in items) {
                                itemsMutableResult.add(item)
                            }
                        }
                    }

                    _appUsers.value = itemsMutableResult
                }
            })
        }
    }

    fun getUsersFiltered(searchBody: RequestFilterParams) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            userCase.getUsersFiltered(searchBody).enqueue(object : Callback<ContactsDataVO> {
                override fun onResponse(call: Call<ContactsDataVO>, response: Response<ContactsDataVO>) {
                    val itemsMutableResult = ArrayList<AppUserVO?>()

                    response.body()?.data?.let {
                        it.users?.let { items ->
                            for (item in items) {
                                itemsMutableResult.add(item)
                            }
                        }
                    }

                    _appUsers.value = itemsMutableResult as ArrayList<AppUserVO>
                }

                override fun onFailure(call: Call<ContactsDataVO>, t: Throwable) {
                    _appUsers.value = ArrayList()
                }
            })
        }
    }

    fun new_chat_rooms(uid: String){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            userCase.new_chat_rooms(uid).enqueue(object : Callback<ChatDataVO> {
                override fun onFailure(call: Call<ChatDataVO>, t: Throwable) {
                    // On failure observers get an empty ChatRoomVO, but a response with no body or
                    // no chat_room publishes null, so observers must handle both.
                    _chatRoom.value = ChatRoomVO()
                }

                override fun onResponse(call: Call<ChatDataVO>, response: Response<ChatDataVO>) {
                    _chatRoom.value = response.body()?.data?.chat_room
                }
            })
        }
    }

    /**
     * Results go to the passed listener rather than to LiveData; when offline, neither listener
     * method is called.
     */
    fun contact_request( user_id: Int, listener: ContactRequestListener) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            userCase.contactRequest(user_id).enqueue(object : Callback<ContactRequestResponse> {
                override fun onFailure(call: Call<ContactRequestResponse>, t: Throwable) {
                    listener.onFailure()
                }

                override fun onResponse(call: Call<ContactRequestResponse>, response: Response<ContactRequestResponse>) {
                    // Any HTTP response, whatever its status code or body, is reported as onOk;
                    // only a call that could not complete reaches onFailure.
                    listener.onOk()
                }
            })
        }
    }


    /**
     * Implemented by the caller of contact_request to learn whether the request reached the
     * server.
     */
    interface ContactRequestListener {
        fun onFailure()
        fun onOk()
    }

}
