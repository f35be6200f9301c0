/*
 * Builds the Retrofit ApiService over an OkHttp client whose interceptor attaches session headers,
 * and stores the chat room list as JSON in AppPreferences. Each getApiService call builds its own
 * client and interceptor. The interceptor reads AppPreferences on each request, so a token saved
 * after login applies without rebuilding the service.
 */
package com.renrovio.evterel.common.domain

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.utils.AppPreferences
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiUtils {
    companion object {
        fun getApiService(context: Context): ApiService {
            // Retrofit requires the base URL to end with "/" so relative endpoint paths resolve
            // under ws/v1. The system property evterel.api.url points it at another server.
            val builder = Retrofit.Builder().baseUrl(System.getProperty("evterel.api.url", "https://app.messaging.example/ws/v1/"))
                    .addConverterFactory(GsonConverterFactory.create())
            // getHttpClient always returns a built client, so it is always installed here.
            val httpClient = getHttpClient(context)
            if (httpClient != null) {
                builder.client(httpClient)
            }

            return builder.build().create(ApiService::class.java)
        }

        fun getHttpClient(context: Context): OkHttpClient? {


            val httpClient = OkHttpClient.Builder()

            // Connect and write each wait up to 10 s; reads may wait up to 40 s, four times as
            // long.
            httpClient.connectTimeout(10, TimeUnit.SECONDS)
            httpClient.writeTimeout(10, TimeUnit.SECONDS)
            httpClient.readTimeout(40, TimeUnit.SECONDS)

            // Adds the stored session token and e-mail to every request when present
            httpClient.addInterceptor { chain: Interceptor.Chain ->
                val requestBuilder: Request.Builder = chain.request().newBuilder()
                        .addHeader("aplicacion", "json")
                        .addHeader("Content-Type", "application/json")
                // An empty stored token adds no header instead of a blank one; the e-mail check
                // below works the same way.
                if (AppPreferences(context).token.length>0)
                 {
                    requestBuilder.addHeader("X-AppUser-Token", AppPreferences(context).token)
                }
                if (AppPreferences(context).userEmail.length>0) {
                    requestBuilder.addHeader("X-AppUser-Email", AppPreferences(context).userEmail)
                }
                val request: Request = requestBuilder.build()
                chain.proceed(request)
            }
            return httpClient.build()
        }

        /**
         * Serializes the whole list into one JSON string, replacing any earlier value.
         */
        fun setChatRoomsVO(value: ArrayList<ChatRoomVO>, context: Context ) {
            AppPreferences(context).chatRooms = Gson().toJson(value)
        }

        fun getChatRoomsVO(context: Context) : ArrayList<ChatRoomVO> {
            // The anonymous TypeToken keeps the ArrayList<ChatRoomVO> element type, which Gson
            // needs to build ChatRoomVO items rather than maps.
            return Gson().fromJson(AppPreferences(context).chatRooms, object : TypeToken<ArrayList<ChatRoomVO>>() {}.type)
        }
    }
}
