/*
 * Keeps the app's session data, settings, search filters and cached server data in one private
 * SharedPreferences file, exposed as typed Kotlin properties. Each getter and setter goes through
 * private helpers that fetch the store and a fresh editor on every call and save with apply. Lists
 * and objects such as interests, analytics, trending channels and top comments are stored as Gson
 * JSON strings with "[]" or "{}" fallbacks, while chat rooms, channels and the app user stay raw
 * JSON text. Saving analytics also stamps the sync time that mustSyncStatistics compares with
 * today's date.
 */
package com.renrovio.evterel.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrovio.evterel.models.AnalyticsVO
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.TendencyChannel
import com.renrovio.evterel.models.TopComment
import java.util.Calendar

/**
 * Keys in the shared file; renaming one leaves values already saved on installed devices under the
 * old key, unread.
 */
private const val TOKEN = "token"
private const val USER_ID = "app_user_id"
private const val LANG = "lang"
private const val USER_EMAIL = "app_user_email"
private const val USER_NAME = "app_user_name"
private const val USER_SURNAME = "app_user_surname"
private const val USER_AVATAR = "app_user_avatar"
private const val USER_STATUS = "app_user_status"
private const val FIRST_TIME = "app_first_time"
private const val FIRST_TIME_LOGIN = "app_first_time_login"
private const val ALLOW_PUSH = "allow_push"
private const val ALLOW_GROUP = "allow_group"
private const val ALLOW_CHANNEL = "allow_channel"
private const val CHAT_ROOMS = "chat_rooms"
private const val CHANNELS = "channels"
private const val TOKEN_FIREBASE = "tokenFirebase"
private const val PERMISSION_REQUEST_COUNT = "permission_request_count"
private const val FONT_SIZE = "font_size"

private const val FILTER_PROFESSIONAL_TITLE = "filter_professional_title"
private const val FILTER_NAME_USER = "filter_name_user"
private const val FILTER_COMPANY = "filter_company"
private const val FILTER_SECTOR = "filter_sector"
private const val FILTER_COUNTRY = "filter_country"
private const val FILTER_CITY = "filter_city"
private const val FILTER_PROFESSIONAL_KNOWLEDGE = "filter_professional_knowledge"
private const val FILTER_INTERESTS = "filter_interests"

private const val STATISTICS_LAST_SYNC_DATE = "statistics_last_sync_date"

private const val ANALYTICS = "analytics"
private const val APP_USER = "app_user"
private const val TENDENCY_CHANNELS = "tendencyChannels"
private const val TOP_COMMENTS = "topComments"

/**
 * Holds only the context and caches no values in fields, so every property read goes straight to
 * the SharedPreferences store.
 */
class AppPreferences(val context: Context) {

    var token: String
        get() = getString(TOKEN)
        set(value) = setString(TOKEN, value)

    var userId: String // id del usuario logado
        get() = getString(USER_ID)
        set(value) = setString(USER_ID, value)

    var userEmail: String
        get() = getString(USER_EMAIL)
        set(value) = setString(USER_EMAIL, value)

    var userName: String
        get() = getString(USER_NAME)
        set(value) = setString(USER_NAME, value)

    var userSurname: String
        get() = getString(USER_SURNAME)
        set(value) = setString(USER_SURNAME, value)

    var userAvatar: String
        get() = getString(USER_AVATAR)
        set(value) = setString(USER_AVATAR, value)

    var userStatus: String
        get() = getString(USER_STATUS)
        set(value) = setString(USER_STATUS, value)

    /**
     * Reads 0 when nothing has been stored yet.
     */
    var permissionRequestCount: Int
        get() = getInt(PERMISSION_REQUEST_COUNT)
        set(value) = setInt(PERMISSION_REQUEST_COUNT, value)

    var tokenFirebase: String // tokenFirebase del dispositivo movil
        get() = getString(TOKEN_FIREBASE)
        set(value) = setString(TOKEN_FIREBASE, value)

    var firstTime: Boolean // true solo en la primera lectura; después queda a false
        get() {
            // A missing key defaults to true, so the first read on a fresh install returns true
            // and writes false at once; because reading writes, even a check-only read uses up the
            // one-time true.
            val firstTime = getBoolean(FIRST_TIME, true)
            if (firstTime) {
                setBoolean(FIRST_TIME, false)
            }
            return firstTime
        }
        set(value) = setBoolean(FIRST_TIME, value)

    var allowPush: Boolean
        get() = getBoolean(ALLOW_PUSH)
        set(value) = setBoolean(ALLOW_PUSH, value)

    var allowGroup: Boolean
        get() = getBoolean(ALLOW_GROUP)
        set(value) = setBoolean(ALLOW_GROUP, value)

    var allowChannel: Boolean
        get() = getBoolean(ALLOW_CHANNEL)
        set(value) = setBoolean(ALLOW_CHANNEL, value)

    var chatRooms: String
        get() = getString(CHAT_ROOMS, "[]")
        set(value) = setString(CHAT_ROOMS, value)

    /**
     * Raw JSON text that is not parsed here; the "[]" default gives callers an empty array to
     * parse, and updateUnreadMsgs edits this same key.
     */
    var channels: String
        get() = getString(CHANNELS, "[]")
        set(value) = setString(CHANNELS, value)

    /**
     * Defaults to 15 when no size has been stored.
     */
    var fontSize: Int
        get() = getInt(FONT_SIZE, 15)
        set(value) = setInt(FONT_SIZE, value)

    // Filtros de búsqueda
    var filterUserName: String
        get() = getString(FILTER_NAME_USER)
        set(value) = setString(FILTER_NAME_USER, value)


    var filterProfessionalTitle: String
        get() = getString(FILTER_PROFESSIONAL_TITLE)
        set(value) = setString(FILTER_PROFESSIONAL_TITLE, value)

    var filterCompany: String
        get() = getString(FILTER_COMPANY)
        set(value) = setString(FILTER_COMPANY, value)

    var filterSector: String
        get() = getString(FILTER_SECTOR)
        set(value) = setString(FILTER_SECTOR, value)

    var filterCountry: String
        get() = getString(FILTER_COUNTRY)
        set(value) = setString(FILTER_COUNTRY, value)

    var filterCity: String
        get() = getString(FILTER_CITY)
        set(value) = setString(FILTER_CITY, value)

    var filterProfessionalKnowledge: String
        get() = getString(FILTER_PROFESSIONAL_KNOWLEDGE)
        set(value) = setString(FILTER_PROFESSIONAL_KNOWLEDGE, value)

    /**
     * Stored as a JSON array such as [3,7]; a missing key parses "[]" to an empty list, and each
     * read builds a new list, so changing the returned list does nothing until it is assigned
     * back.
     */
    var filterInterests: ArrayList<Int>
        get() {
            val type = object : TypeToken<ArrayList<Int>>() {}.type
            return Gson().fromJson(getString(FILTER_INTERESTS, "[]"), type)
        }
        set(value) {
            val listString = Gson().toJson(value)
            setString(FILTER_INTERESTS, listString)
        }

    var lang: String
        get() = getString(LANG)
        set(value){
            setString(LANG,value)
        }

    /**
     * Reads parse the stored JSON, or "{}" when nothing is stored, into an AnalyticsVO.
     */
    var analytics: AnalyticsVO
        get() = Gson().fromJson(getString(ANALYTICS, "{}"), AnalyticsVO::class.java)
        set(value) {
            // The timestamp is written before the data, so any assignment marks statistics as
            // synced today for mustSyncStatistics.
            statisticsLastSyncDate = Calendar.getInstance().timeInMillis
            setString(ANALYTICS, Gson().toJson(value))
        }

    /**
     * Milliseconds since the epoch, or 0 when never synced.
     */
    var statisticsLastSyncDate: Long
        get() = getLong(STATISTICS_LAST_SYNC_DATE)
        set(value) = setLong(STATISTICS_LAST_SYNC_DATE, value)

    /**
     * Raw JSON text, with "{}" when nothing is stored.
     */
    var appUser: String
        get() = getString(APP_USER, "{}")
        set(value) = setString(APP_USER, value)

    /**
     * A missing key parses "[]" to an empty list; topComments below works the same way.
     */
    var tendencyChannels: List<TendencyChannel>
        get() = Gson().fromJson(
            getString(TENDENCY_CHANNELS, "[]"),
            object : TypeToken<List<TendencyChannel>>() {}.type
        )
        set(value) = setString(TENDENCY_CHANNELS, Gson().toJson(value))


    var topComments: List<TopComment>
        get() = Gson().fromJson(
            getString(TOP_COMMENTS, "[]"),
            object : TypeToken<List<TopComment>>() {}.type
        )
        set(value) = setString(TOP_COMMENTS, Gson().toJson(value))


    var firstTimeLogin: Boolean // true solo en la primera lectura; después queda a false
        get() {
            // Works like firstTime on its own key; logout clears this key and does not rewrite it,
            // so the first read after logout returns true again.
            val firstTime = getBoolean(FIRST_TIME_LOGIN, true)
            if (firstTime) {
                setBoolean(FIRST_TIME_LOGIN, false)
            }
            return firstTime
        }
        set(value) = setBoolean(FIRST_TIME_LOGIN, value)


    /**
     * Returns true when the stored sync time falls on a different calendar day (year, month, day
     * of month, default time zone) than now. With nothing stored the time is 0, the start of the
     * epoch, so it stays true until analytics is first saved; a sync at 23:50 checked at 00:10
     * also returns true.
     */
    fun mustSyncStatistics(): Boolean {

        val today = Calendar.getInstance()
        val lastSyncDate = Calendar.getInstance()
        lastSyncDate.timeInMillis = statisticsLastSyncDate

        return today[Calendar.YEAR] != lastSyncDate[Calendar.YEAR] ||
            today[Calendar.MONTH] != lastSyncDate[Calendar.MONTH] ||
            today[Calendar.DAY_OF_MONTH] != lastSyncDate[Calendar.DAY_OF_MONTH]
    }


    private fun setBoolean(key: String, value: Boolean) =
        editor.putBoolean(key, value).apply()

    private fun setInt(key: String, value: Int) =
        editor.putInt(key, value).apply()

    // Valores antiguos guardados como texto se convierten a booleano
    private fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        try {
            prefs.getBoolean(key, defaultValue)
        } catch (e: ClassCastException) {
            // A ClassCastException means the key holds text; only exactly "true" becomes true, and
            // anything else, including an empty value, becomes false. The key is rewritten as a
            // boolean so later reads take the normal path, then read again.
            val string = prefs.getString(key, "")
            prefs.edit().remove(key).putBoolean(key, string == "true").apply()
            prefs.getBoolean(key, defaultValue)
        }

    private fun setString(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    private fun setLong(key: String, value: Long) =
        editor.putLong(key, value).apply()

    /**
     * A missing key and a null from the store both come back as "".
     */
    private fun getString(key: String) = prefs.getString(key, "") ?: ""

    private fun getLong(key: String): Long = prefs.getLong(key, 0)

    private fun getInt(key: String): Int = prefs.getInt(key, 0)

    private fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    private fun getString(key: String, defaultValue: String): String {
        // A null collapses to "" rather than to the given default.
        return prefs.getString(key, defaultValue) ?: ""
    }

    /**
     * Each access creates a new editor, so every setter saves its own single change with apply,
     * which updates memory at once and writes to disk in the background.
     */
    private val editor: SharedPreferences.Editor
        get() = prefs.edit()

    /**
     * Looked up on every access under the same name and private mode, so all properties share one
     * store.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("RENTIK", Context.MODE_PRIVATE)

    fun logout() {
        // Clears every key, including filters, cached data and one-time flags, then writes
        // firstTime back as false so the first-launch path does not show again; setting it before
        // clear would have it wiped.
        editor.clear().apply()
        firstTime = false
    }

    /**
     * Resets each search filter to empty and the interest list to an empty array, with one apply
     * per assignment.
     */
    fun cleanFilters() {
        this.filterUserName = ""
        this.filterCity = ""
        this.filterCompany = ""
        this.filterCountry = ""
        this.filterInterests = arrayListOf()
        this.filterProfessionalKnowledge = ""
        this.filterSector = ""
        this.filterProfessionalTitle = ""
    }

    /**
     * Sets unread_msgs to 0 on the first channel whose chat_room_id matches and writes the list
     * back. An empty stored string makes Gson return null, which the fallback covers; an unknown
     * id rewrites the list unchanged.
     */
    fun updateUnreadMsgs(channelId: Int) {
        val type = object : TypeToken<ArrayList<ChannelVO>>() {}.type
        val channels = Gson().fromJson<ArrayList<ChannelVO>>(prefs.getString(CHANNELS, "[]"), type)
            ?: arrayListOf()

        channels.find { it.chat_room_id == channelId }?.unread_msgs = 0
        prefs.edit().putString(CHANNELS, Gson().toJson(channels)).apply()
    }

}
