/*
 * Tests the profile tab end to end against StandInServer loaded with SEED. It covers the shown
 * fields and device info, font size, editing fields, interests and avatar, notification switches,
 * legal pages by language, and statistics with their adapters. seeded(email) replaces the
 * TestSupport server, signs in and sets English. main() then opens MainActivity and waits until
 * the profile and analytics are stored, so the profile tab has data when clicked. The click, back
 * and text helpers on MainActivity keep the test bodies short.
 */
package com.renrovio.evterel.profile

import android.Manifest.permission.MODIFY_AUDIO_SETTINGS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.TestSupport.waitUntil
import com.renrovio.evterel.models.MessagesVO
import com.renrovio.evterel.models.MessagesWithReactionsVO
import com.renrovio.evterel.models.ReactionVO
import com.renrovio.evterel.reused
import com.renrovio.evterel.stubserver.StandInServer
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.commons.adapters.AnswerAdapter
import com.renrovio.evterel.view.commons.adapters.ReactionsAdapter
import com.renrovio.evterel.view.feature.profile.ProfileFragment
import com.renrovio.evterel.view.feature.profile.editprofile.EditProfileFragment
import com.renrovio.evterel.view.feature.profile.language.LanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

// Ana: some fields, 2 interests, 1 message with 3 reactions and 1 reply; Ben: no reactions, no replies; 3-5 ask Ana to be contacts.
internal const val SEED = """{"users":[{"id":1,"email":"ana@x.io","password":"secret1","name":"Ana","surnames":"Ruiz","country":"Spain",
"city":"Girona","job_title":"Designer","public_status":"Hi","interests":[1,18]},{"id":2,"email":"ben@x.io","password":"secret1","name":"Ben"},
{"id":3,"name":"Cai"},{"id":4,"name":"Dan"},{"id":5,"name":"Eva"}],
"groups":[{"id":1,"room":10,"name":"Team","owner":1,"members":[2]}],
"channels":[{"id":1,"room":11,"group":1,"name":"News","is_public":true,"subscribers":[1]}],
"rooms":[{"id":12,"members":[1,2]},{"id":13,"members":[3,1],"initiator":3,"contacted":1},
{"id":14,"members":[4,1],"initiator":4,"contacted":1},{"id":15,"members":[5,1],"initiator":5,"contacted":1}],
"messages":[{"id":1,"room":10,"user":1,"body":"<p>Hello</p>","created_at":"2024-05-01T10:15:30.000+0000","reactions":{"love":2,"like":1}},
{"id":2,"room":10,"user":2,"body":"<p>Welcome</p>","created_at":"2024-05-01T10:16:30.000+0000","reply_to":1}]}"""

/** A stand-in server loaded with [SEED], the app pointed at it, signed in as [email] in English, microphone allowed. */
internal fun seeded(email: String): StandInServer {
    // The server that TestSupport.start() returns is stopped; the app is pointed at the seeded
    // server instead.
    TestSupport.start().stop()
    val server = StandInServer.start(0, File.createTempFile("seed", ".json").apply { writeText(SEED) }.path)
    System.setProperty("evterel.api.url", server.baseUrl())
    TestSupport.signIn(email)
    // The language is set after sign-in, so the asserts on English labels and legal pages apply.
    AppPreferences(TestSupport.context).lang = "en"
    shadowOf(TestSupport.context as Application).grantPermissions(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS)
    return server
}

/** MainActivity once Home has stored the profile and the analytics. */
internal fun main(intent: Intent? = null): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    // appUser stays "{}" until a profile is stored, and statisticsLastSyncDate stays 0 until
    // analytics arrive; both must change before the activity is returned.
    waitUntil { AppPreferences(main).appUser != "{}" && AppPreferences(main).statisticsLastSyncDate > 0 }
    return main
}

internal fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { waitUntil { true } }
internal fun MainActivity.back() = onBackPressed().also { waitUntil { true } }
internal fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private fun profileOf(email: String) = seeded(email).let { main() }.apply { click(R.id.tabbar_profile) }

    @Test
    fun profileTabShowsUserAndDeviceAndKeepsFontSize() {
        val main = profileOf("ana@x.io")
        // The last three entries come from the app build and the Android release the test runs on.
        assertEquals(listOf("Ana Ruiz", "Hi", "Spain", "Girona", "Designer", "Version 1.0", "Build 1", "Android 15"),
            listOf(R.id.profile_name, R.id.profile_description, R.id.profile_country_edit, R.id.profile_city_edit,
                R.id.profile_prof_qualification_edit, R.id.version_app, R.id.build_version_app, R.id.androidSO).map { main.text(it) })
        // User 1 has no company, sector or professional knowledge in SEED, so those rows are
        // hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.profile_company_layout, R.id.profile_sector_layout,
            R.id.profile_professional_knowledge_layout).map { main.findViewById<View>(it).visibility })
        assertEquals(2, main.findViewById<RecyclerView>(R.id.recyclerView_profile_interests).adapter!!.itemCount)
        // One DPAD-right press moves the slider one step, from the default 15 to 16. The size is
        // stored at once and shown again after the tab reloads.
        main.findViewById<Slider>(R.id.slider).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(16, AppPreferences(main).fontSize)
        main.click(R.id.tabbar_profile)
        assertEquals("Font size: 16", main.text(R.id.font_title))
        assertEquals(16f, main.findViewById<Slider>(R.id.slider).value)
    }

    @Test
    fun editedFieldsInterestsAndAvatarReachTheServerAndProfile() {
        val main = profileOf("ana@x.io")
        main.click(R.id.profile_btn_edit)
        val edit = main.currFragment as EditProfileFragment
        val prefs = AppPreferences(main)
        // Both values are saved: the token to be restored, and the stored user to prove the
        // refused save left it unchanged.
        val (token, stored) = prefs.token to prefs.appUser
        prefs.token = "expired" // refused: the stored user stays and the screen says so
        main.click(R.id.profile_btn_edit_save)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == main.getString(R.string.some_error) }
        assertEquals(stored, prefs.appUser)
        prefs.token = token
        // Name and company change and the city is cleared; an empty city hides its row on the
        // profile afterwards.
        mapOf(R.id.profile_name_edit to "Anna", R.id.profile_company_edit to "Acme", R.id.profile_city_edit to "")
            .forEach { (id, v) -> main.findViewById<TextView>(id).text = v }
        // The interest labelled Space is found by its text and its parent row clicked, which adds
        // a third interest to the two in SEED.
        val space = ArrayList<View>().also { main.window.decorView.findViewsWithText(it, "Space", View.FIND_VIEWS_WITH_TEXT) }
        (space[0].parent as View).performClick()
        // An 8 by 8 PNG made with the JDK's ImageIO is the picture both sources return.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, 1), "png", it) }.toByteArray()
        for (source in listOf(R.id.layout_camera, R.id.layout_gallery)) {
            // Cleared before each source, so the wait below proves that this source, camera and
            // then gallery, set a bitmap.
            edit.bitMapAvatar = null
            main.click(R.id.profile_avatar_edit)
            ShadowDialog.getLatestDialog().findViewById<View>(source).performClick()
            waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
            val asked = shadowOf(main).nextStartedActivityForResult.intent
            // The camera writes the photo where it was asked to; the gallery hands back a picture.
            val image = asked.clipData?.getItemAt(0)?.uri ?: Uri.parse("content://gallery/1")
            // The content resolver gets the PNG for that URI, so the picture can be read when the
            // result is delivered.
            shadowOf(main.contentResolver).registerInputStream(image, png.inputStream())
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, Intent().setData(image))
            waitUntil { edit.bitMapAvatar != null }
        }
        main.click(R.id.profile_btn_edit_save)
        // Done once the profile fragment shows the new name that came back from the server.
        waitUntil { (main.currFragment as? ProfileFragment)?.profile?.name == "Anna" }
        assertEquals(listOf("Anna Ruiz", "Acme"), listOf(R.id.profile_name, R.id.profile_company_edit).map { main.text(it) })
        assertEquals(View.GONE, main.findViewById<View>(R.id.profile_city_layout).visibility)
        assertEquals(3, main.findViewById<RecyclerView>(R.id.recyclerView_profile_interests).adapter!!.itemCount)
        // The avatar URL now points into the server's files path, proving the upload reached it.
        assertTrue((main.currFragment as ProfileFragment).profile!!.avatar_url!!.endsWith("/files/0"))
    }

    @Test
    fun notificationSwitchesAreKeptAndLegalPagesAreEnglish() {
        val main = profileOf("ana@x.io")
        val switches = listOf(R.id.switchPushNotifications, R.id.switchGroupNotifications, R.id.switchChannelNotifications)
        main.click(R.id.btn_profile_notifications)
        // Starting from all off, push and channel are switched on; after leaving and reopening the
        // screen, only group is still off.
        main.click(R.id.switchPushNotifications)
        main.click(R.id.switchChannelNotifications)
        main.back()
        main.click(R.id.btn_profile_notifications)
        assertEquals(listOf(true, false, true), switches.map { main.findViewById<SwitchCompat>(it).isChecked })
        main.back()
        assertEquals(listOf("privacy-policy/YOUR_PRIMARY_POLICY_ID/full-legal", "terms-and-conditions/46441094"), legalPages(main))
    }

    // Clicks each legal button, reads the part of the WebView's last URL after ".com/", and goes
    // back, so the list holds the privacy path and then the terms path.
    private fun legalPages(main: MainActivity) = listOf(R.id.btn_profile_privaticy, R.id.btn_terms).map {
        main.click(it)
        shadowOf(main.findViewById<WebView>(R.id.webview)).lastLoadedUrl.substringAfter(".com/").also { main.back() }
    }

    @Test
    fun chosenLanguageShowsAfterMainActivityRestarts() {
        val main = profileOf("ana@x.io")
        main.click(R.id.btn_language)
        // The language screen is started from the intent MainActivity fired; choosing Spanish
        // fires a new MainActivity intent, which main() opens.
        val language = Robolectric.buildActivity(LanguageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        language.findViewById<View>(R.id.languageSpanish).performClick()
        val restarted = main(shadowOf(language).nextStartedActivity).apply { click(R.id.tabbar_profile) }
        // The font title is now in Spanish and shows the default size of 15.
        assertEquals("Tamaño de letra: 15", restarted.text(R.id.font_title))
        assertEquals(listOf("privacy-policy/YOUR_SECONDARY_POLICY_ID/full-legal", "condiciones-de-uso/20187250"), legalPages(restarted))
    }

    @Test
    fun statisticsShowCountsAndOpenBothLists() {
        val main = profileOf("ana@x.io")
        main.click(R.id.btn_analytics)
        // From SEED: user 1 wrote one message with love 2 and like 1, giving three reactions, and
        // got one reply.
        assertEquals(listOf("1", "3", "1"), listOf(R.id.messages, R.id.reactions, R.id.answers).map { main.text(it) })
        main.click(R.id.see_answers)
        assertEquals(1, main.findViewById<RecyclerView>(R.id.list_messages).adapter!!.itemCount)
        assertEquals("Welcome", main.text(R.id.body).trim())
        main.click(R.id.back)
        main.click(R.id.see_reactions)
        assertEquals(1, main.findViewById<RecyclerView>(R.id.list_reacted_messages).adapter!!.itemCount)
    }

    @Test
    fun statisticsListsKeepTheCallersListAndShowEachRowsOwnCounts() {
        // Builds a message with the given id and reaction count; all other fields are fixed.
        val m = { id: Int, reactions: Int -> MessagesVO(id, "<p>m$id</p>", reactions, null, 2, "2024-05-01T10:15:30.000+0000", 10) }
        val all = mutableListOf(m(1, 0), m(2, 0))
        val answers = AnswerAdapter(TestSupport.context, all)
        // Searching a filtered copy and then the original list must bring both rows back, so
        // search must not shrink the list the caller passed in.
        answers.search(all.filter { it.id == 2 }.toMutableList())
        answers.search(all)
        assertEquals(2, answers.itemCount)

        // The three rows carry different love and funny counts, so a row shown after another must
        // show its own counts and not leftovers.
        val reacted = ReactionsAdapter(TestSupport.context, listOf(MessagesWithReactionsVO(m(1, 2), ReactionVO(love = 2, funny = 0)),
            MessagesWithReactionsVO(m(2, 1), ReactionVO(love = 0, funny = 1)), MessagesWithReactionsVO(m(3, 0), ReactionVO(love = 0))))
        assertEquals(View.VISIBLE, reacted.reused(0, 1).findViewById<View>(R.id.count_happy).visibility)
        assertEquals("", reacted.reused(0, 2).findViewById<TextView>(R.id.count_love).text.toString())
    }

    @Test
    fun statisticsWithoutAnswersOrReactionsSaySo() {
        val main = profileOf("ben@x.io")
        main.click(R.id.btn_analytics)
        // User 2 has no replies or reactions, so each button shows an alert instead of a list.
        assertEquals(listOf("You have no answers yet.", "You have no reactions yet."), listOf(R.id.see_answers, R.id.see_reactions).map {
            main.click(it)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        })
    }
}
