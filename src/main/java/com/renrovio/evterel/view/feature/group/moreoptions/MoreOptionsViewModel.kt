/*
 * Backs a group options screen: each public method checks connectivity, then enqueues a Retrofit
 * request through UserCase and turns the outcome into a value on one of five LiveData streams, or
 * into a ContactRequestListener call. Offline, a method shows the no-internet dialog and, except
 * contact_request, posts the same fallback value that a transport failure posts (false, an empty
 * object or an empty list), so observers see one failure shape. The offline branch sets LiveData
 * synchronously, so these methods must be called on the main thread, and the callbacks' use of
 * value rather than postValue likewise needs them to run there. Four member and admin methods
 * share one stream, so an observer of isUserModified cannot tell which request produced a value.
 */
package com.renrovio.evterel.view.feature.group.moreoptions

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.ChatDataVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.ContactRequestResponse
import com.renrovio.evterel.models.GroupVO
import com.renrovio.evterel.models.ListDataMemberVO
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.models.SingleGroupDataVO
import com.renrovio.evterel.models.addAdminRequest
import com.renrovio.evterel.utils.Utils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoreOptionsViewModel(
    val onNoInternetListener: EvterelApplication.OnNoInternetListener,
    context: Context) : BaseViewModel() {

    /**
     * Holds the Context; every method's connectivity check reads it back through userCase.context
     * before any request is built.
     */
    private var userCase = UserCase(context)
    /**
     * Each mutable stream is created lazily and stays private; the read-only getters below expose
     * the same instance, so only this class can set values.
     */
    private val _isDeleted by lazy { MutableLiveData<Boolean>() }
    private val _chatRoom by lazy { MutableLiveData<ChatRoomVO>() }
    private val _memberships by lazy { MutableLiveData<ArrayList<MemberVO>>() }
    private val _editGroup by lazy { MutableLiveData<GroupVO>() }
    private val _isUserModified by lazy { MutableLiveData<Boolean>() }

    val isDeleted: LiveData<Boolean>
        get() = _isDeleted

    val chatRoomLiveData: LiveData<ChatRoomVO>
        get() = _chatRoom

    val memberships: LiveData<ArrayList<MemberVO>>
        get() = _memberships

    val editGroup: LiveData<GroupVO>
        get() = _editGroup

    val isUserModified: LiveData<Boolean>
        get() = _isUserModified

    /**
     * Observers of isDeleted get false for offline, transport failure or error status, and true
     * only for a 2xx response.
     */
    fun groups_delete(groupid: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            // Posting false here lets an observer end any waiting state even though no request was
            // sent.
            _isDeleted.value = false
        } else {
            userCase.groups_delete(groupid).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    _isDeleted.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Retrofit calls onResponse for every HTTP status, so an error status posts
                    // false too.
                    _isDeleted.value = response.isSuccessful
                }
            })
        }
    }

    /**
     * Every outcome posts a GroupVO, so an observer tells failure from success only by the
     * emptiness of the object, not by a separate flag.
     */
    fun groups_edit(groupid: String, name: String, description: String, avatar: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _editGroup.value = GroupVO()
        } else {
            userCase.groups_edit(groupid, name, description, avatar).enqueue(object : Callback<SingleGroupDataVO> {
                override fun onFailure(call: Call<SingleGroupDataVO>, t: Throwable) {
                    _editGroup.value = GroupVO()
                }

                override fun onResponse(call: Call<SingleGroupDataVO>, response: Response<SingleGroupDataVO>) {
                    // An error status or a missing group posts an empty GroupVO, as offline and
                    // failure do.
                    _editGroup.value = response.body()?.data?.group ?: GroupVO()
                }
            })
        }
    }

    /**
     * Posts the chat room returned for uid, or an empty ChatRoomVO on any failure path, to
     * chatRoomLiveData.
     */
    fun new_chat_rooms(uid: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _chatRoom.value = ChatRoomVO()
        } else {
            userCase.new_chat_rooms(uid).enqueue(object : Callback<ChatDataVO> {
                override fun onFailure(call: Call<ChatDataVO>, t: Throwable) {
                    _chatRoom.value = ChatRoomVO()
                }

                override fun onResponse(call: Call<ChatDataVO>, response: Response<ChatDataVO>) {
                    // An error status or a missing chat_room posts an empty ChatRoomVO, as
                    // offline and failure do.
                    _chatRoom.value = response.body()?.data?.chat_room ?: ChatRoomVO()
                }
            })
        }
    }

    /**
     * The function shares its name with the memberships property; Kotlin allows both because one
     * is a function and one a property.
     */
    fun memberships(id: String) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _memberships.value = ArrayList()
        } else {
            // Fetches the membership list for the chat room id; the result replaces the whole list
            // in the stream, it is not merged.
            userCase.chat_rooms_memberships(id).enqueue(object : Callback<ListDataMemberVO> {
                override fun onFailure(call: Call<ListDataMemberVO>, t: Throwable) {
                    _memberships.value = ArrayList()
                }

                override fun onResponse(call: Call<ListDataMemberVO>, response: Response<ListDataMemberVO>) {
                    // An error status or a missing list posts an empty list, as offline and
                    // failure do.
                    _memberships.value = response.body()?.data?.chat_room_memberships ?: ArrayList()
                }
            })
        }
    }

    /**
     * With no connection this shows the dialog and calls neither listener method. Once enqueued,
     * onOk runs for a success status and onFailure for an error status or a transport failure.
     */
    fun contact_request(user_id: Int, listener: ContactRequestListener) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        } else {
            userCase.contactRequest(user_id).enqueue(object : Callback<ContactRequestResponse> {
                override fun onFailure(call: Call<ContactRequestResponse>, t: Throwable) {
                    listener.onFailure()
                }

                override fun onResponse(call: Call<ContactRequestResponse>, response: Response<ContactRequestResponse>) {
                    if (response.isSuccessful) listener.onOk() else listener.onFailure()
                }
            })
        }
    }

    /**
     * Unlike groups_delete, only status 200 counts as success here: a 201 or 204, which
     * isSuccessful would accept, posts false.
     */
    fun delete_member(groupId: String, memberId: String){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            // Writes to the stream shared with admin_member, add_admin and delete_admin, so a
            // later call from any of them overwrites this value.
            _isUserModified.value = false
        } else {
            userCase.delete_member(groupId, memberId).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    _isUserModified.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // Example: 200 posts true; 400 or 500 posts false, the same as a transport
                    // failure.
                    _isUserModified.value = response.code() == 200
                }
            })
        }
    }

    /**
     * Takes groupId as a String and memberId as an Int, unlike add_admin and delete_admin, which
     * take both as Int.
     */
    fun admin_member(groupId: String, memberId: Int){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isUserModified.value = false
        } else {
            userCase.admin_member(groupId, memberId).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    _isUserModified.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // Same rule as delete_member: true only for an exact 200 status.
                    _isUserModified.value = response.code() == 200
                }
            })
        }
    }


    /**
     * The member id travels in an addAdminRequest body, while delete_admin passes it as a separate
     * argument.
     */
    fun add_admin(groupId: Int, memberId: Int){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isUserModified.value = false
        } else {
            userCase.add_admin(groupId, addAdminRequest(memberId)).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    _isUserModified.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // Posts to the shared isUserModified stream, with true only for status 200.
                    _isUserModified.value = response.code() == 200
                }
            })
        }
    }

    /**
     * Reports through isUserModified like the other three member methods, with false offline, on
     * transport failure or on any status but 200.
     */
    fun delete_admin(groupId: Int, memberId: Int){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            _isUserModified.value = false
        } else {
            userCase.delete_admin(groupId, memberId).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    _isUserModified.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    _isUserModified.value = response.code() == 200
                }
            })
        }
    }

    /**
     * Callback for contact_request, whose result goes to this listener rather than a LiveData; the
     * caller must keep its own state, since the offline path calls neither method.
     */
    interface ContactRequestListener {
        fun onOk()
        fun onFailure()
    }
}
