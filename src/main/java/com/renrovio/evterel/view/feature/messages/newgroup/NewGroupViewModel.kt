/*
 * Creates a group in two network steps and reports the combined outcome as one Boolean in
 * isAddMember. new_group posts name, description and avatar, and on a reply with a group id it
 * calls add_member with that id and the member emails. Each step first checks connectivity and
 * shows the no-internet dialog instead of calling. A failure at either step posts false, and true
 * comes only from a successful add_member reply.
 */
package com.renrovio.evterel.view.feature.messages.newgroup

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BaseViewModel
import com.renrovio.evterel.models.SingleGroupDataVO
import com.renrovio.evterel.utils.Utils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewGroupViewModel (val onNoInternetListener: EvterelApplication.OnNoInternetListener, context: Context) : BaseViewModel() {
    /**
     * The LiveData is created on first access, so no value exists until a request ends.
     */
    private val _isAddMember: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val isAddMember: LiveData<Boolean> get() = _isAddMember
    private var userCase = UserCase(context)

    fun new_group(name: String, description: String, avatar: String, members: ArrayList<String>){
        // Without a connection only the dialog is shown and nothing is posted, so observers
        // receive no value.
        if(!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        }else {
            // The member emails are not part of this request; they go out in add_member once the
            // group id is known.
            userCase.new_group(name, description, avatar).enqueue(object : Callback<SingleGroupDataVO> {
                override fun onFailure(call: Call<SingleGroupDataVO>, t: Throwable) {
                    // Retrofit on Android delivers callbacks on the main thread, so setting value
                    // directly is allowed here.
                    _isAddMember.value = false
                }

                override fun onResponse(call: Call<SingleGroupDataVO>, response: Response<SingleGroupDataVO>) {
                    val groupId = response.body()?.data?.group?.id
                    // The id is passed as text, so id 42 becomes "42". A refused group has no id,
                    // and that is reported as a failure.
                    if (groupId == null) _isAddMember.value = false else add_member("" + groupId, members)
                }
            })
        }
    }

    /**
     * Checks connectivity a second time, since it runs after the first reply and can also be
     * called on its own.
     */
    fun add_member(groupId: String, members: ArrayList<String>){
        if(!Utils.isNetworkConnected(userCase.context)) {
            onNoInternetListener.showDialog()
        }else {
            userCase.add_member(groupId, members).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    _isAddMember.value = false
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Retrofit calls onResponse for any HTTP reply, error status codes included,
                    // so only a success status counts; onFailure covers network or conversion errors.
                    _isAddMember.value = response.isSuccessful
                }
            })
        }
    }


}
