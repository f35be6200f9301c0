/*
 * Final sign-up step: collects the new user's interests, adds the avatar as Base64 and sends the
 * sign-up request. onCreate reads the user from the JSON extra and the avatar from the companion
 * field set by open, then builds the header list from the cached interests. The adapter reports
 * taps through onClick, which toggles ids in interestListId. The Next button requires at least one
 * selected interest, copies the ids and the encoded avatar into newUserVO, and register posts it
 * with an asynchronous Retrofit call, showing a loading state until the result arrives.
 */
package com.renrovio.evterel.view.feature.register

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.models.NewUserVO
import com.renrovio.evterel.models.UserVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.register.adapter.InterestsHeaderAdapter

import java.io.ByteArrayOutputStream

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterInterestsActivity: BasicActivity(), InterestClickListener {

    private lateinit var newUserVO : NewUserVO
    /**
     * Ids are kept in the order they were selected; onClick adds each id at most once.
     */
    private var interestListId : ArrayList<Int> = ArrayList()

    private var bitMapAvatar: Bitmap? = null

    companion object {
        private const val KEY_NEW_USER = "keyNewUser"
        // Gson cannot copy a Bitmap and an extra is too small for one, so it is handed on here.
        private var avatar: Bitmap? = null

        /**
         * The user travels as a JSON string, and onCreate reads it back with Gson.
         */
        fun open(context: Context, newUser: NewUserVO, bitMapAvatar : Bitmap?) {
            // Set before the intent is started so that the new activity's onCreate finds it.
            avatar = bitMapAvatar
            val intent =
                Intent(context, RegisterInterestsActivity::class.java).putExtra(KEY_NEW_USER, Gson().toJson(newUser))

            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_interests)

        val newUserJson = intent?.extras?.getString(KEY_NEW_USER) ?: "{}"

        var gson = Gson()
        // As in the avatar screen, a missing extra parses from "{}" into an empty user.
        newUserVO = gson.fromJson(newUserJson, NewUserVO::class.java)

        // null when no avatar was chosen.
        this.bitMapAvatar = avatar

        // initUserCase runs before anything else so that userCase is ready for register.
        initUserCase()
        getInterests()
        setEvents()
    }

    private fun getInterests(){
        // Keeps the distinct interest types in first-seen order; for example, types sport, music,
        // sport give the list sport, music.
        var interestTypeUnique = ArrayList<String>()
        for (item in Utils.getInterest(this).data.interests) {
            if (!interestTypeUnique.contains(item.interest_type)) {
                interestTypeUnique.add(item.interest_type)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewRegisterHeaderInterests).adapter = getAdapterHeader(interestTypeUnique, Utils.getInterest(this).data.interests)
    }

    private fun getAdapterHeader(interestTypeUnique: ArrayList<String>, allDataInterests: List<InterestVO>): InterestsHeaderAdapter {
        // An empty stored language falls back to "en" before it is passed to the adapter.
        var language = AppPreferences(this).lang
        if(language == "")
            language = "en"
        return InterestsHeaderAdapter(interestTypeUnique, allDataInterests, this, this, language)
    }

    /**
     * Tapping the same id twice undoes the selection: id 5 is added on the first tap and removed
     * on the second. Position is not used.
     */
    override fun onClick(interestId: Int, position: Int) {
        if(interestListId.contains(interestId)){
            interestListId.remove(interestId)
        }
        else{
            interestListId.add(interestId)
        }
    }

    fun setEvents(){
        findViewById<AppCompatButton>(R.id.next_interests_btn).setOnClickListener {
            // An empty selection blocks sign-up and shows an error instead.
            if(interestListId.isEmpty()){
                showError(resources.getString(R.string.register_error_interests))
            }else{
                newUserVO.interest_ids = interestListId
                if(bitMapAvatar != null) {
                    // The prefix makes the avatar a JPEG data URI. bitmapToBase64 uses quality 100 and
                    // Base64.DEFAULT, which inserts line breaks.
                    newUserVO.avatar = "data:image/jpeg;base64," + bitmapToBase64(bitMapAvatar)
                }
                register()
            }
        }
    }

    /**
     * Returns an empty string for a null bitmap, but setEvents only calls it after its own null
     * check.
     */
    private fun bitmapToBase64(bm: Bitmap?): String {
        if (bm != null) {
            val baos = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val b = baos.toByteArray()
            return Base64.encodeToString(b, Base64.DEFAULT)
        }
        return ""
    }


    private fun register(){
        // Connectivity is checked before the request, so an offline user sees the dialog without a
        // network call being made.
        val networkConnection = Utils.isNetworkConnected(this)
        if(!networkConnection){
            noConnectionDialog()
        }
        else{
            setLoading(View.VISIBLE)
            val userCallback = userCase?.sign_up(newUserVO)
            // Retrofit runs the call in the background and delivers both callbacks on the main
            // thread, so they can hide the loading view directly.
            userCallback?.enqueue(object : Callback<UserVO> {
                // Any transport failure, such as a timeout, is shown as a connection problem.
                override fun onFailure(call: Call<UserVO>, t: Throwable) {
                    setLoading(View.GONE)
                    noConnectionDialog()
                }

                override fun onResponse(call: Call<UserVO>, response: Response<UserVO>) {
                    setLoading(View.GONE)
                    // Retrofit gives a null body for non-2xx responses, so server rejections take
                    // this error branch.
                    if (response.body() == null) {
                        showError(resources.getString(R.string.some_error))
                    } else {
                        showOkRegister()
                    }
                }
            })
        }
    }

}
