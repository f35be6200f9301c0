/*
 * Wraps the REST interface held in the inherited restClient, with one method per server operation,
 * and most methods pass their arguments straight through. The form methods sign_up, edit_profile,
 * groups_edit and new_group first turn each field into a multipart text body. They collect these
 * bodies in a map keyed by server field names and hand the map to restClient. Other methods wrap
 * arguments in request objects or convert them, for example by joining an email list into one
 * string or parsing a group id to Int. logout and updatePushId start their own requests and
 * discard the outcome.
 */
package com.renrovio.evterel.common.domain

import android.content.Context

import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ChannelDataVO
import com.renrovio.evterel.models.ChatDataVO
import com.renrovio.evterel.models.ChatMessageVO
import com.renrovio.evterel.models.ChatRoomDataVO
import com.renrovio.evterel.models.ChatRoomResponse
import com.renrovio.evterel.models.ContactRequestResponse
import com.renrovio.evterel.models.ContactsAppUserDataV0
import com.renrovio.evterel.models.ContactsDataVO
import com.renrovio.evterel.models.DataAnalyticsVO
import com.renrovio.evterel.models.DataInterestsVO
import com.renrovio.evterel.models.EntityMuteRequest
import com.renrovio.evterel.models.FileRequest
import com.renrovio.evterel.models.GroupDataVO
import com.renrovio.evterel.models.ListDataMemberVO
import com.renrovio.evterel.models.LoginUserRequest
import com.renrovio.evterel.models.MemberListRequest
import com.renrovio.evterel.models.NewUserVO
import com.renrovio.evterel.models.ReportUserReason
import com.renrovio.evterel.models.RequestFilterParams
import com.renrovio.evterel.models.SearchesVO
import com.renrovio.evterel.models.SingleGroupDataVO
import com.renrovio.evterel.models.SubscribeChannelBody
import com.renrovio.evterel.models.UserTrendingsVO
import com.renrovio.evterel.models.UserVO
import com.renrovio.evterel.models.addAdminRequest

import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every method except logout and updatePushId returns an unexecuted Call, so the caller chooses
 * execute or enqueue and handles errors.
 */
class UserCase(val context: Context): RestClient(context) {

    /**
     * Packs the credentials, push id and locale into one LoginUserRequest body. No argument is
     * checked or trimmed here, so empty strings reach the server unchanged.
     */
    fun login_user(
        mail: String,
        password: String,
        push_id: String,
        locale: String
    ): Call<UserVO> {
        // 1 identifies the Android platform
        return restClient
            .login_user(LoginUserRequest(mail, password, push_id, 1, locale))
    }

    fun register_check_mail(mail: String): Call<Boolean> {
        return restClient.register_check_mail(mail)
    }

    fun forgot_password(mail: String): Call<ResponseBody> {
        return restClient.forgot_password(mail)
    }

    /**
     * Sends the registration as a multipart form in which every scalar field becomes a text part.
     * Fields read without a fallback are passed as they are, and each nullable field falls back to
     * an empty string, so the map always holds the same thirteen keys.
     */
    fun sign_up(newUser: NewUserVO): Call<UserVO> {
        val email: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.email)
        val password: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.password)
        val password_confirmation: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.password_confirmation)
        val name: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.name)
        val surnames: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.surnames)
        // A null country becomes an empty part rather than a missing key, and every field below
        // that uses ?: follows the same rule.
        val country: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.country ?: "")
        val city: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.city ?: "")
        val job_title: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.job_title ?: "")
        val professional_knowledge: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.professional_knowledge ?: "")
        val company: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.company ?: "")
        val sector: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.sector ?: "")
        // The acceptance time does not come from newUser. It is the device clock at the moment
        // sign_up runs, rendered by Date.toString in the default time zone, which is not an
        // ISO-8601 string.
        val  privacy_policy_accepted_at: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), Date().toString())
        val avatar: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newUser.avatar?:"")

        // HashMap keeps no insertion order, so the order of the puts below does not decide the
        // order of entries when the map is iterated.
        val data = HashMap<String, RequestBody>()

        data["email"] = email
        data["password"] = password
        data["password_confirmation"] = password_confirmation
        data["name"] = name
        data["surnames"] = surnames
        data["privacy_policy_accepted_at"] = privacy_policy_accepted_at
        data["avatar"] = avatar
        data["country"] = country
        data["city"] = city
        data["job_title"] = job_title
        data["professional_knowledge"] = professional_knowledge
        data["sector"] = sector
        data["company"] = company


        // interest_ids is converted to an array and passed beside the map, so interests never
        // appear among the string parts.
        return restClient.sign_up(data, newUser.interest_ids.toTypedArray())
    }

    fun get_interests(): Call<DataInterestsVO> {
        return restClient.getInterests()
    }


    fun get_profile(): Call<UserVO> {
        return restClient.getProfile()
    }

    fun deleteUser(): Call<ResponseBody> {
        return restClient.deleteUser()
    }

    fun blockUser(idUserToBlock: String): Call<ResponseBody> {
        return restClient.blockUser(idUserToBlock)
    }

    fun reportUser(idUserToReport: String, reason: String): Call<ResponseBody> {
        return restClient.reportUser(idUserToReport, ReportUserReason(reason))
    }

    fun get_analytics(): Call<DataAnalyticsVO> {
        return restClient.getAnalytics()
    }


    /**
     * Enqueues the request at once, and both callbacks are empty. The method returns before the
     * request finishes, gives the caller no result, and drops a failed or rejected logout without
     * notice.
     */
    fun logout(push_id: String) {
        restClient
            .logout(push_id).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }
            });
    }

    /**
     * Mirrors sign_up for an existing profile, adding public_status and leaving out the password
     * fields and the acceptance time. Here surnames falls back to an empty string, which sign_up
     * does not do.
     */
    fun edit_profile(appUserVO: AppUserVO): Call<UserVO> {

        val name: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.name)
        val surnames: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.surnames ?: "")
        val email: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.email)
        val public_status: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.public_status ?: "")
        val country: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.country ?: "")
        val city: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.city ?: "")
        val job_title: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.job_title ?: "")
        val professional_knowledge: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.professional_knowledge ?: "")
        val company: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.company ?: "")
        val sector: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.sector ?: "")
        // The avatar part carries the avatar_url text, not image bytes, so an unchanged profile
        // resends its current URL under the key avatar. A null URL sends an empty part.
        val avatar : RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), appUserVO.avatar_url ?: "")

        val data = HashMap<String, RequestBody>()

        data["name"] = name
        data["surnames"] = surnames
        data["email"] = email
        data["public_status"] = public_status
        data["country"] = country
        data["city"] = city
        data["job_title"] = job_title
        data["professional_knowledge"] = professional_knowledge
        data["company"] = company
        data["sector"] = sector
        data["avatar"] = avatar

        // appUserVO.interests travels as a separate array argument, the same way interest_ids does
        // in sign_up.
        return restClient.editProfile(data, appUserVO.interests.toTypedArray())
    }

    fun chat_rooms(): Call<ChatRoomDataVO> {
        return restClient.chat_rooms()
    }

    fun mute_chat_rooms(entity: EntityMuteRequest): Call<ResponseBody> {
        return restClient.muteEntity(entity)
    }

    /**
     * Muting takes a whole EntityMuteRequest body, while unmuting sends only the type and id as
     * separate arguments.
     */
    fun unmute_chat_rooms(entity_type: String, entity_id: String): Call<ResponseBody> {
        return restClient.unmuteEntity(entity_type, entity_id)
    }

    fun chat_rooms_memberships(chatRoomId: String): Call<ListDataMemberVO> {
        return restClient.chat_rooms_memberships(chatRoomId)
    }

    fun new_chat_rooms(uid: String): Call<ChatDataVO> {
        return restClient.new_chat_room(uid)
    }

    fun chat_rooms_delete(chatid: String): Call<ResponseBody> {
        return restClient.chat_rooms_delete(chatid)
    }

    fun groups(): Call<GroupDataVO> {
        return restClient.groups()
    }

    fun group(id: String): Call<SingleGroupDataVO> {
        return restClient.group(id)
    }

    fun groups_delete(groupid: String): Call<ResponseBody> {
        return restClient.groups_delete(groupid)
    }

    /**
     * groups_edit and new_group build the same three-part map from name, description and avatar,
     * and only groups_edit passes groupid to groups_update. avatarEncoded is sent as a plain text
     * part, so the caller must do any encoding.
     */
    fun groups_edit(
        groupid: String,
        nameGroup: String,
        descriptionGroup: String,
        avatarEncoded: String
    ): Call<SingleGroupDataVO> {
        val name: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), nameGroup)
        val description: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), descriptionGroup)
        val avatar: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), avatarEncoded)

        val data = HashMap<String, RequestBody>()
        data["name"] = name
        data["description"] = description
        data["avatar"] = avatar

        return restClient.groups_update( groupid, data)
    }

    fun new_group(
        nameGroup: String,
        descriptionGroup: String,
        avatarEncoded: String
    ): Call<SingleGroupDataVO> {
        val name: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), nameGroup)
        val description: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), descriptionGroup)
        val avatar: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), avatarEncoded)

        val data = HashMap<String, RequestBody>()
        data["name"] = name
        data["description"] = description
        data["avatar"] = avatar

        return restClient.new_group( data)
    }

    fun add_member(groupId: String, members: ArrayList<String>): Call<ResponseBody> {
        return restClient.add_member( groupId, MemberListRequest(members))
    }

    fun delete_member(groupId: String, memberId: String): Call<ResponseBody> {
        return restClient.delete_member(groupId, memberId)
    }

    /**
     * memberId is an Int here, while delete_member takes its member id as a String.
     */
    fun admin_member(groupId: String, memberId: Int): Call<ResponseBody> {
        return restClient.admin_member(groupId, memberId)
    }

    /**
     * Serialises the list with ArrayList.toString and then strips every space. For example, the
     * list of a and b becomes "[a, b]" and then "[a,b]", brackets included. An empty list sends
     * "[]", and spaces inside an entry are removed as well.
     */
    fun usersapp(emails: ArrayList<String>): Call<ContactsDataVO> {
        return restClient.getAppContacts(emails.toString().replace(" ", ""))
    }

    fun usersappById(id: Int): Call<ContactsDataVO> {
        return restClient.getAppContactsById(id)
    }

    fun appContacts(): Call<ContactsAppUserDataV0> {
        return restClient.getAppContacts()
    }

    fun channels(): Call<ChannelDataVO> {
        return restClient.channels()
    }

    fun getChannelsFromGroup(idGroup: String): Call<ChannelDataVO> {
        return restClient.getChannelsFromGroup(idGroup)
    }

    /**
     * id_group is parsed with toInt before the call. A non-numeric or out-of-range id throws
     * NumberFormatException here, before any request is built.
     */
    fun add_channels(id_group: String, name: String, description: String): Call<ResponseBody> {
        return restClient.add_channel(id_group.toInt(), name, description)
    }

    fun delete_channels(idChannel: String): Call<ResponseBody> {
        return restClient.delete_channel(idChannel)
    }

    /**
     * One endpoint handles both directions: the subscribe flag, wrapped in SubscribeChannelBody,
     * decides whether the channel is joined or left.
     */
    fun subscribe_channel(idChannel: String, subscribe: Boolean): Call<ResponseBody> {
        return restClient.subscribe_channel(idChannel, SubscribeChannelBody(subscribe))
    }

    fun get_user_trendings(): Call<UserTrendingsVO> {
        return restClient.get_user_trendings()
    }

    fun get_searches(text: String): Call<SearchesVO> {
        return restClient.get_searches(text)
    }

    fun getChatRoom(chatRoomId: Int): Call<ChatRoomResponse> {
        return restClient
            .getChatRoom(chatRoomId)
    }

    /**
     * Like logout, this enqueues the request at once with empty callbacks, so a failed push-id
     * update is neither reported nor retried here.
     */
    fun updatePushId(newPushId: String) {
        restClient.updatePushId(newPushId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    fun contactRequest(user_id: Int): Call<ContactRequestResponse> {
        return restClient.contactRequest(user_id)
    }

    /**
     * acceptContactRequest and declineContactRequest call different restClient methods and also
     * pass a fixed Boolean, true to accept and false to decline.
     */
    fun acceptContactRequest(user_id: Int): Call<ResponseBody> {
        return restClient.acceptContactRequest(user_id, true)
    }

    fun declineContactRequest(user_id: Int): Call<ResponseBody> {
        return restClient.declineContactRequest(user_id, false)
    }

    /**
     * Returns the same type as appContacts but calls getAppUsers rather than getAppContacts.
     */
    fun getContacts(): Call<ContactsAppUserDataV0> {
        return restClient.getAppUsers()
    }

    fun getUsersFiltered(searchBody: RequestFilterParams): Call<ContactsDataVO> {
        return restClient.getAppUsersFiltered(searchBody)
    }

    fun add_admin(idGroup: Int, admins: addAdminRequest): Call<ResponseBody> {
        return restClient.add_admin(idGroup, admins)
    }

    fun delete_admin(idGroup: Int, adminId: Int): Call<ResponseBody> {
        return restClient.delete_admin(idGroup, adminId)
    }

    fun send(chat_room_id: String, fileRequest: FileRequest): Call<ChatMessageVO> {
        // The named message argument is followed by a positional one. That only compiles while
        // message is the first parameter of send, so reordering send's parameters breaks this call.
        return restClient.send(message = fileRequest, chat_room_id)
    }
}
