/*
 * Gathers stateless helpers used across screens: underlining text, building a share message with
 * store links, loading remote images into ImageViews through Glide with fallback drawables,
 * showing a no-internet dialog, checking for a validated active network, building the fixed
 * catalogue of interests, and reading a content URI into Base64. Only constants are held between
 * calls, so the methods can be called in any order from any code that has a Context. Each method
 * is self-contained and none calls another.
 */
package com.renrovio.evterel.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.OpenableColumns
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.DataInterestsVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.models.ListInterestsVO
import java.io.DataInputStream
import java.io.InputStream

object Utils {
    /**
     * Three distinct integer status codes, so a result can be compared against each without
     * overlap.
     */
    const val OK = 0
    const val FAILURE = -1
    const val NO_PERMISSION = 1

    /**
     * Both store links go into the share text, Android first and then iOS, through getUrlToShare.
     */
    const val URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.renrovio.evterel"
    const val URL_IOS_STORE = "https://apps.apple.com/es/app/evterel/id1626251458"

    /**
     * Make string underlined
     */
    fun spannableString(txt: CharSequence): SpannableString {
        val content = SpannableString(txt)
        // The span runs from 0 to the full length, so the whole text is underlined; for a
        // 5-character text it covers 0 to 5, and an empty text gets an empty range.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)

        return content
    }

    /**
     * Get url to share app with basic texts
     *
     * @param context - interface to global info
     * @param nameUser - name of the person invited to the app
     * @return text to share links
     */
    fun getUrlToShare(context: Context,  nameUser : String): String {
        // The resource is formatted with three arguments in this order: the invited name, then the
        // two store links, so its placeholders must match that order and count.
        return (context.getString(
            R.string.hey_download_evterel_app_from_android_play_store_ios_app_store,
            nameUser,
            URL_GOOGLE_PLAY,
            URL_IOS_STORE
        ))
    }

    /**
     * Get image from url
     *
     * @param fragment - fragment used to load the image
     * @param urlImage - url to set image
     * @param view - view where to set
     */
    fun getImageFromUrl(fragment: BasicFragment, urlImage: String?, view: ImageView) {
        // Glide ties the request to the fragment's lifecycle; the same drawable shows while
        // loading and stays when the URL is null or the load fails.
        Glide.with(fragment)
            .load(urlImage)
            .placeholder(R.drawable.nophoto)
            .error(R.drawable.nophoto)
            .into(view)
    }

    /**
     * Same chain as the fragment version, but the request is bound to the given Context instead of
     * a fragment.
     */
    fun getImageFromUrl(ctx: Context, urlImage: String?, view: ImageView) {
        Glide.with(ctx)
            .load(urlImage)
            .placeholder(R.drawable.nophoto)
            .error(R.drawable.nophoto)
            .into(view)
    }

    /**
     * Differs from getImageFromUrl only in the drawable shown while loading and on error or a null
     * URL.
     */
    fun getImageFromUrlNonProfile(ctx: Context, urlImage: String?, view: ImageView) {
        Glide.with(ctx)
            .load(urlImage)
            .placeholder(R.drawable.noprofilephoto)
            .error(R.drawable.noprofilephoto)
            .into(view)
    }

    /**
     * Extension on Context so a screen can call it directly; the receiver must be able to host a
     * dialog, such as an Activity.
     */
    fun Context.noInternetDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // Inflated with a null parent because the dialog supplies its own container for the view.
        val view: View = LayoutInflater.from(this).inflate(R.layout.alert_nowifi_image, null)

        builder.setView(view)
            .setTitle(R.string.common_error_nointernet)
            .setMessage(R.string.common_internet_connection)
            .setPositiveButton(getString(R.string.member_ok)) { dialog, id ->
            }.show()
    }

    /**
     * get if is Connect network
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the currently active network is checked; with none, activeNetwork is null, the
        // capabilities come back null and the result falls back to false.
        val networkCapabilities: NetworkCapabilities? = cm.getNetworkCapabilities(cm.activeNetwork)

        // VALIDATED means the system confirmed the network reaches the internet, not merely that a
        // link is up.
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
    }

    /**
     * Generate List
     *
     * @param context - context
     * @return the list
     */
    fun getInterest(context: Context): DataInterestsVO {
        // Builds 24 entries with ids 1 to 24 in four groups: 1–7 knowledge, 8–13 wellness, 14–16
        // hanging out and 17–24 tech. Each entry takes a localized name, a symbol string and a
        // localized group label, so ids stay fixed across languages while texts follow the device
        // locale.
        val listInterestString: ArrayList<InterestVO> = ArrayList()

        listInterestString.add(InterestVO(1, context.getString(R.string.interest_history),"\uD83C\uDFFA", context.getString(R.string.knowledge_type)))
        listInterestString.add(InterestVO(2, context.getString(R.string.interest_education),"\uD83D\uDD8D", context.getString(R.string.knowledge_type)))
        listInterestString.add(InterestVO(3, context.getString(R.string.interest_space),"\uD83D\uDD2D", context.getString(R.string.knowledge_type)))
        listInterestString.add(InterestVO(4, context.getString(R.string.interest_maths),"\uD83C\uDFB1", context.getString(R.string.knowledge_type)))
        listInterestString.add(InterestVO(5, context.getString(R.string.interest_nature),"\uD83C\uDF32", context.getString(R.string.knowledge_type)))
        listInterestString.add(InterestVO(6, context.getString(R.string.interest_covid19),"\uD83E\uDDA0", context.getString(R.string.knowledge_type)))
        listInterestString.add(InterestVO(7, context.getString(R.string.interest_science),"\uD83E\uDDEC", context.getString(R.string.knowledge_type)))

        listInterestString.add(InterestVO(8, context.getString(R.string.interest_meditation),"\uD83E\uDDD8", context.getString(R.string.wellness_type)))
        listInterestString.add(InterestVO(9, context.getString(R.string.interest_weights),"\uD83C\uDFCB\uFE0F\u200D", context.getString(R.string.wellness_type)))
        listInterestString.add(InterestVO(10, context.getString(R.string.interest_health),"\uD83C\uDF4E", context.getString(R.string.wellness_type)))
        listInterestString.add(InterestVO(11, context.getString(R.string.interest_veganism),"\uD83E\uDD66", context.getString(R.string.wellness_type)))
        listInterestString.add(InterestVO(12, context.getString(R.string.interest_fitness),"\uD83D\uDC5F", context.getString(R.string.wellness_type)))
        listInterestString.add(InterestVO(13, context.getString(R.string.interst_mindfulness),"\uD83C\uDF43", context.getString(R.string.wellness_type)))

        listInterestString.add(InterestVO(14, context.getString(R.string.interest_chill_vibes),"\uD83C\uDF77", context.getString(R.string.hanging_out_type)))
        listInterestString.add(InterestVO(15, context.getString(R.string.interest_meet_people),"\uD83C\uDF7B", context.getString(R.string.hanging_out_type)))
        listInterestString.add(InterestVO(16, context.getString(R.string.interest_late_night),"\uD83C\uDF19", context.getString(R.string.hanging_out_type)))

        listInterestString.add(InterestVO(17, context.getString(R.string.interest_crypto),"\u2604\uFE0F", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(18, context.getString(R.string.interest_ai),"\uD83E\uDDE0", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(19, context.getString(R.string.interest_web_development),"\uD83D\uDCBB", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(20, context.getString(R.string.interest_apple),"\uD83C\uDF4F", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(21, context.getString(R.string.interest_marketing),"\uD83D\uDCC8", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(22, context.getString(R.string.interest_data_science),"\uD83D\uDCCA", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(23, context.getString(R.string.interest_cybersecurity),"\uD83D\uDD12", context.getString(R.string.tech_type)))
        listInterestString.add(InterestVO(24, context.getString(R.string.interest_android),"\uD83D\uDC7E", context.getString(R.string.tech_type)))

        // The list is wrapped twice, first in ListInterestsVO and then in DataInterestsVO, before
        // being returned.
        val dataList: ListInterestsVO = ListInterestsVO(
            listInterestString
        )
        return DataInterestsVO(dataList)
    }

    /**
     * Transform URI to base 64
     *
     * @param contentResolver - to get archive value
     * @param uri - from
     * @return base64 content, or empty if it can't be read
     */
    fun uriToBase64(contentResolver : ContentResolver, uri: Uri): String {
        // Any exception in querying, opening or reading is caught and printed, and the method then
        // returns an empty string, the same result as a null or empty cursor.
        try {
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            // Only the first row is read; a null cursor or one with no rows skips to the
            // empty-string return.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))

                // The buffer length comes from the provider's SIZE column, so a 2048-byte file
                // gets a 2048-byte array, filled however many reads that takes.
                val bytes: ByteArray = ByteArray(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)).toInt())
                // The cursor is closed before the stream is opened, since only the size was needed
                // from it.
                cursor.close()
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                // readFully blocks until the whole array is filled, so a stream shorter than the
                // SIZE value throws EOFException, which the catch turns into an empty result; use
                // closes the stream in both cases.
                inputStream!!.use { DataInputStream(it).readFully(bytes) }
                // With Base64.DEFAULT the output breaks lines every 76 characters and ends with
                // a newline; callers that need one unbroken string must strip these.
                return Base64.encodeToString(bytes, Base64.DEFAULT)
            }
            // Reached only when the cursor is null or has no rows; in the second case this closes
            // it.
            cursor?.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
}
