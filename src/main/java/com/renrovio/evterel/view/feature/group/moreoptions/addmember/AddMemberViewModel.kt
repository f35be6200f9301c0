/*
 * Loads lists of app users into one LiveData, adds members to a group and sends contact requests,
 * all through Retrofit calls made by UserCase. Each public method first checks connectivity and,
 * when offline, shows the no-internet dialog and returns without sending anything or posting any
 * value. Both list loaders write to appUsers, so whichever answer arrives last decides what
 * observers see, and a missing body or a failure posts an empty list. add_member reports through
 * isAddMember, and contact_request reports through its own listener.
 */
package com.renrovio.evterel.view.feature.group.moreoptions.addmember

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ContactRequestResponse
import com.renrovio.evterel.models.ContactsAppUserDataV0
import com.renrovio.evterel.models.ContactsDataVO
import com.renrovio.evterel.models.RequestFilterParams
import com.renrovio.evterel.utils.Utils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMemberViewModel(private val onNoInternetListener: EvterelApplication.OnNoInternetListener,context: Context) : BaseViewModel() {

    /**
     * The network checks all read userCase.context.
     */
    private var userCase = UserCase(context)

    /**
     * Shared by getAppContacts and getUsersFiltered; observers cannot tell which of the two
     * produced a list.
     */
    private val _appUsers : MutableLiveData<ArrayList<AppUserVO>> by lazy {
        MutableLiveData<ArrayList<AppUserVO>>()
    }
    private val _isAddMember : MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Tracks only the latest filtered search so that it can be cancelled; getAppContacts calls are
     * never tracked or cancelled.
     */
    private var usersFilteredCall: Call<ContactsDataVO>? = null

    val appUsers : LiveData<ArrayList<AppUserVO>>
        get() = _appUsers

    val isAddMember : LiveData<Boolean>
        get() = _isAddMember

    fun getAppContacts(){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            return
        }
        userCase.getContacts().enqueue(object : Callback<ContactsAppUserDataV0> {
            override fun onResponse(
                call: Call<ContactsAppUserDataV0>,
                response: Response<ContactsAppUserDataV0>
            ) {
                // The users are copied out of body.data.users. A null at any step leaves the list
                // empty, so an error status or a body with null data posts the same empty list as
                // a failure.
                val appUser = ArrayList<AppUserVO>()
                response.body()?.let {
                    it.data?.let { contacts ->
                        contacts.users?.let { users ->
                            for(user : AppUserVO in users){
                                appUser.add(user)
                            }
                        }
                    }
                }
                _appUsers.value = appUser
            }
            override fun onFailure(call: Call<ContactsAppUserDataV0>, t: Throwable) {
                _appUsers.value = ArrayList()
            }
        })
    }

    fun getUsersFiltered(searchBody: RequestFilterParams){
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            return
        }
        // A new search cancels one still in flight, so an answer to an older query or page never
        // arrives after it.
        usersFilteredCall?.cancel()
        usersFilteredCall = userCase.getUsersFiltered(searchBody)
        // The field was assigned on the line before, so the !! reads the call just created.
        usersFilteredCall!!.enqueue(object : Callback<ContactsDataVO> {
            override fun onResponse(call: Call<ContactsDataVO>, response: Response<ContactsDataVO>) {
                val appUser = ArrayList<AppUserVO>()
                response.body()?.let {
                    it.data?.let { contacts ->
                        contacts.users?.let { users ->
                            for(user : AppUserVO in users){
                                appUser.add(user)
                            }
                        }
                    }
                }
                _appUsers.value = appUser
            }
            override fun onFailure(call: Call<ContactsDataVO>, t: Throwable) {
                // A call cancelled by a newer search still reaches onFailure; the isCanceled check
                // keeps it from posting an empty list over the newer search's result.
                if (!call.isCanceled) _appUsers.value = ArrayList()
            }
        })
    }

    fun add_member(groupId: String, members: ArrayList<String>) {
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            return
        }

        userCase.add_member(groupId, members).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit calls onResponse for any HTTP status, so an error status posts false.
                _isAddMember.value = response.isSuccessful
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A transport failure also posts false, so observers see the same value as for an
                // error status.
                _isAddMember.value = false
            }

        })
    }

    /**
     * Reports back through the listener rather than LiveData. onOk fires for a success status,
     * and onFailure for an error status or when no response could be received or read.
     */
    fun contact_request(user_id : Int, listener: ContactRequestListener) {
        // When offline, neither listener method is called.
        if (!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
            return
        }
        userCase.contactRequest(user_id).enqueue(object :Callback<ContactRequestResponse> {
            override fun onFailure(call: Call<ContactRequestResponse>, t: Throwable) {
                listener.onFailure()
            }
            override fun onResponse(call: Call<ContactRequestResponse>, response: Response<ContactRequestResponse>) {
                if (response.isSuccessful) listener.onOk() else listener.onFailure()
            }
        })

    }

    /**
     * For each request that is actually sent, exactly one of these methods is called.
     */
    interface ContactRequestListener{
        fun onOk()
        fun onFailure()
    }

}
