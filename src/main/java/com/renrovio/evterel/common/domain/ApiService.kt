/*
 * Declares the app's REST endpoints as Retrofit calls. Paths have no leading slash, so each one
 * resolves under the base URL chosen in ApiUtils. Every method returns an unexecuted Call that the
 * caller runs with execute or enqueue. The Gson converter maps JSON bodies and replies to the
 * model classes, and path arguments fill the braced segments of the URL. Multipart methods send a
 * map of named RequestBody parts.
 */
package com.renrovio.evterel.common.domain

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
import com.renrovio.evterel.models.ReportUserReason
import com.renrovio.evterel.models.RequestFilterParams
import com.renrovio.evterel.models.SearchesVO
import com.renrovio.evterel.models.SingleGroupDataVO
import com.renrovio.evterel.models.SubscribeChannelBody
import com.renrovio.evterel.models.UserTrendingsVO
import com.renrovio.evterel.models.UserVO
import com.renrovio.evterel.models.addAdminRequest
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * No id is passed; the request carries only the session headers added in ApiUtils.
     */
    @DELETE("users")
    fun deleteUser(): Call<ResponseBody>

    @POST("search_app_users")
    fun getAppUsersFiltered(@Body searchBody: RequestFilterParams):Call<ContactsDataVO>

    @GET("contacts")
    fun getAppContacts(): Call<ContactsAppUserDataV0>

    @GET("users")
    fun getAppUsers(): Call<ContactsAppUserDataV0>


    /**
     * Shares users/find with getAppContactsById below; only the query key differs, emails here and
     * id there.
     */
    @GET("users/find")
    fun getAppContacts(@Query("emails") emails: String): Call<ContactsDataVO>


    @GET("users/find")
    fun getAppContactsById(@Query("id") internalId: Int): Call<ContactsDataVO>

    /**
     * The term is sent as the URL-encoded query parameter term.
     */
    @GET("text_searches/search")
    fun get_searches(@Query("term") text: String): Call<SearchesVO>

    @GET("interests")
    fun getInterests(): Call<DataInterestsVO>

    @POST("mutes")
    fun muteEntity(@Body entity: EntityMuteRequest): Call<ResponseBody>

    /**
     * Unlike muteEntity, which posts a JSON body, this names the entity by two query parameters.
     */
    @DELETE("mutes")
    fun unmuteEntity(@Query("entity_type") type: String,@Query("entity_id") id: String): Call<ResponseBody>

    @GET("channels")
    fun channels(): Call<ChannelDataVO>

    @GET("channels/{group_id}")
    fun getChannelsFromGroup(@Path("group_id") id: String): Call<ChannelDataVO>

    /**
     * All three fields go in the query string, not in a body.
     */
    @POST("channels")
    fun add_channel(@Query("group_id") groupId: Int, @Query("name") name: String,@Query("description") description: String): Call<ResponseBody>

    @DELETE("channels/{id}")
    fun delete_channel(@Path("id") id: String): Call<ResponseBody>

    @GET("groups")
    fun groups(): Call<GroupDataVO>

    @GET("groups/{id}")
    fun group(@Path("id") id: String): Call<SingleGroupDataVO>

    @GET("profile/trendings")
    fun get_user_trendings(): Call<UserTrendingsVO>

    @GET("chat_rooms")
    fun chat_rooms(): Call<ChatRoomDataVO>

    /**
     * The reply body is decoded straight into a Boolean.
     */
    @GET("users/email_available")
    fun register_check_mail(@Query("email") email: String): Call<Boolean>

    /**
     * The chat room id fills the path, and the FileRequest is sent as the JSON body.
     */
    @POST("chat_rooms/{chat_room_id}/chat_messages")
    fun send(@Body message: FileRequest, @Path("chat_room_id") chat_room_id: String): Call<ChatMessageVO>

    @POST("chat_rooms/{id}/subscriptions")
    fun subscribe_channel(@Path("id") id: String, @Body body: SubscribeChannelBody): Call<ResponseBody>

    @PATCH("profile/devices")
    fun updatePushId(@Query("push_id") push_id: String): Call<ResponseBody>

    @POST("groups/{id}/admins")
    fun add_admin(@Path("id") groupId: Int, @Body admins: addAdminRequest): Call<ResponseBody>

    @DELETE("groups/{id}/admins/{admin_id}")
    fun delete_admin(@Path("id") groupId: Int, @Path("admin_id") adminId: Int): Call<ResponseBody>

    /**
     * Each map key names a form part and its RequestBody is the part's content; the reply is the
     * updated group.
     */
    @Multipart
    @PATCH("groups/{id}")
    fun groups_update(@Path("id") id: String,  @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<SingleGroupDataVO>

    /**
     * Same part-map layout as groups_update, but posted to the collection to create a group.
     */
    @Multipart
    @POST("groups")
    fun new_group(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Call<SingleGroupDataVO>

    @DELETE("groups/{id}")
    fun groups_delete(@Path("id") id: String): Call<ResponseBody>

    @DELETE("chat_rooms/{id}")
    fun chat_rooms_delete(@Path("id") id: String): Call<ResponseBody>

    @GET("chat_rooms/{id}/memberships")
    fun chat_rooms_memberships(@Path("id") id: String): Call<ListDataMemberVO>

    @POST("groups/{groupId}/members")
    fun add_member(@Path("groupId") id: String, @Body members: MemberListRequest): Call<ResponseBody>

    @DELETE("groups/{groupId}/members/{memberId}")
    fun delete_member(@Path("groupId") groupId: String,@Path("memberId") memberId: String): Call<ResponseBody>

    @PATCH("groups/{groupId}/admin")
    fun admin_member(@Path("groupId") id: String, @Query("uid") memberId: Int): Call<ResponseBody>

    /**
     * Both contact-request methods hit the same URL, so the accepted value the caller passes is
     * the only thing that sets the answer.
     */
    @PATCH("users/{user_id}/contact_request")
    fun acceptContactRequest(@Path("user_id") userId: Int, @Query("accepted") accepted:Boolean): Call<ResponseBody>

    @PATCH("users/{user_id}/contact_request")
    fun declineContactRequest(@Path("user_id") userId: Int, @Query("accepted") accepted:Boolean): Call<ResponseBody>

    /**
     * A null push_id leaves the query parameter out, because Retrofit skips null query values.
     */
    @DELETE("sign_out")
    fun logout(@Query("push_id") push_id: String?): Call<ResponseBody>

    /**
     * interest_ids[] is sent as one part per array element, and a null array adds no part.
     */
    @PATCH("profile")
    @Multipart
    fun editProfile( @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part("interest_ids[]") interest_ids: Array<Int>?): Call<UserVO>

    @GET("profile")
    fun getProfile() : Call<UserVO>

    @POST("reset_password")
    fun forgot_password(@Query("email") mail:String): Call<ResponseBody>

    /**
     * Uses the same part layout as editProfile, but posts to sign_up.
     */
    @Multipart
    @POST("sign_up")
    fun sign_up(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part("interest_ids[]") interest_ids: Array<Int>?): Call<UserVO>

    /**
     * Unlike sign_up, the credentials go as a JSON body rather than as multipart parts.
     */
    @POST("sign_in")
    fun login_user(@Body loginUserRequest: LoginUserRequest) : Call<UserVO>

    @GET("profile/analytics")
    fun getAnalytics(): Call<DataAnalyticsVO>

    @POST("reports/{id}/user")
    fun reportUser(@Path("id") id:String, @Body reason: ReportUserReason) : Call<ResponseBody>

    @POST("users/{id}/block")
    fun blockUser(@Path("id") id:String) : Call<ResponseBody>

    @POST("users/{user_id}/contact_request")
    fun contactRequest(@Path("user_id") userId: Int): Call<ContactRequestResponse>

    /**
     * The other user's id goes in the query string; the reply is a ChatDataVO.
     */
    @POST("chat_rooms")
    fun new_chat_room(@Query("app_user_id") uid: String): Call<ChatDataVO>

    @GET("chat_rooms/{chat_room_id}")
    fun getChatRoom(@Path("chat_room_id") chatRoomId: Int): Call<ChatRoomResponse>


}
