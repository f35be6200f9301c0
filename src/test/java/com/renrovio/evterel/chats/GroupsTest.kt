package com.renrovio.evterel.chats

import com.renrovio.evterel.idle
import com.renrovio.evterel.frag
import com.renrovio.evterel.click
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.TestSupport.context
import com.renrovio.evterel.TestSupport.waitUntil
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.GroupVO
import com.renrovio.evterel.stubserver.StandInServer
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.reused
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.JSInterface
import com.renrovio.evterel.view.commons.adapters.MembersAdapter
import com.renrovio.evterel.view.commons.adapters.MembersPaginationAdapter
import com.renrovio.evterel.view.feature.channels.channelslist.ChannelsListFragment
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.group.GroupChat
import com.renrovio.evterel.view.feature.group.moreoptions.MoreOptionsFragment
import com.renrovio.evterel.view.feature.group.moreoptions.addmember.AddMemberFragment
import com.renrovio.evterel.view.feature.home.Home
import com.renrovio.evterel.view.feature.messages.newgroup.NewGroupFragment
import com.renrovio.evterel.view.feature.messages.newgroup.NewGroupViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.net.URLEncoder

/**
 * PostShadow is installed so the web view's posted URL can be read back later. The tall screen
 * qualifier gives the lists more height to lay out rows in.
 */
@RunWith(RobolectricTestRunner::class)
// Native graphics decode a picture read through a content provider, as ImageView.setImageURI does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PostShadow::class], qualifiers = "w360dp-h1200dp")
class GroupsTest {
    /**
     * Set by groupChat or by a test's own openMain call. It is lateinit, so reading it through
     * page before then throws.
     */
    private lateinit var a: MainActivity
    /**
     * Only groupChat assigns it, from seeded's return value, so only tests built on groupChat can
     * stop it.
     */
    private lateinit var server: StandInServer
    /**
     * requireView throws when the current fragment has no view, so use this only after waiting for
     * the screen to appear.
     */
    private val page get() = a.frag().requireView()

    /** Answers the picture picker the screen started as the gallery does, with a picture's content: URI. */
    private fun pickPicture() {
        // Precondition: the screen must already have asked for a picture. Peeking leaves that
        // request queued, and with no request the null would throw.
        val picked = pictureUri(File(context.cacheDir, "picked.png"))
        shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(picked))
        // Running the main looper lets the screen handle the result before the caller asserts on
        // it.
        idle()
    }

    /** As Ana, the owner of Acme team, or as Ben, one of its admins. */
    private fun groupChat(asBen: Boolean = false) {
        server = seeded()
        // Signing in before openMain makes the activity start with the admin's session.
        if (asBen) TestSupport.signIn("ben@x.io", "")
        a = openMain()
        a.findViewById<View>(R.id.home_chat_rooms_recyclerview).tap("Acme team")
        // The as? cast yields null while another fragment is still shown, so the wait keeps
        // polling instead of failing on the cast.
        waitUntil { (a.frag() as? GroupChat)?.channelsLoaded == true }
    }

    private fun details(asBen: Boolean = false) {
        groupChat(asBen)
        page.click(R.id.group_chat_more_options)
        dialog().findViewById<View>(R.id.viewMembersButton).performClick()
        // Checking for the drawn row as well as the loaded list means later lookups by name find a
        // row on screen.
        waitUntil { (a.frag() as? MoreOptionsFragment)?.members?.size == 3 && page.find("Carla Vidal") != null }
    }

    private fun addMemberScreen() {
        details()
        page.click(R.id.addMemberButton)
        // Exactly one candidate is listed, the row the add-member tests then tap.
        waitUntil { (a.frag() as? AddMemberFragment)?.view?.findViewById<RecyclerView>(R.id.add_members_recyclerview)?.adapter?.itemCount == 1 }
    }

    /**
     * Climbs two parents from the text view showing the name to the row, then reads the row's
     * second line. This depends on the item layout nesting the name two levels deep, and the !!
     * throws if the name is not shown.
     */
    private fun role(name: String) = (page.find(name)!!.parent.parent as View).findViewById<TextView>(R.id.line2).text.toString()

    private fun member(name: String, button: Int) {
        // Taps the member's row, then presses the given button in the dialog that the tap opens.
        page.tap(name)
        dialog().findViewById<View>(button).performClick()
    }

    @Test
    fun newGroupWithTwoContactsNameDescriptionAndAvatar() {
        seeded()
        a = openMain()
        a.findViewById<View>(R.id.tabbar_messages).performClick()
        waitUntil { a.findViewById<RecyclerView>(R.id.members_contacts_recyclerview)?.adapter?.itemCount == 25 }
        page.tap("Ben Cole"); page.tap("Eva Moss")
        page.click(R.id.nextbtn)
        assertTrue(a.frag() is NewGroupFragment)
        page.findViewById<EditText>(R.id.new_group_txt_name).setText("Trip")
        page.findViewById<EditText>(R.id.new_group_txt_description).setText("Summer")
        // Prepared before the camera request so that its bytes can be written where the camera
        // intent asks.
        val shot = pictureUri(File(context.cacheDir, "shot.png")) // what the camera app takes
        page.click(R.id.item_chat_room_img_chat)
        dialog().findViewById<View>(R.id.layout_camera).performClick(); idle()
        // This call consumes the camera request. EXTRA_OUTPUT names the URI the camera app writes
        // to, so the test copies the picture there itself and answers with an empty intent.
        val take = shadowOf(a).nextStartedActivityForResult.intent
        context.contentResolver.openOutputStream(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { context.contentResolver.openInputStream(shot)!!.copyTo(it) }
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, Intent()); idle()
        // The avatar comes from the output URI, since the result intent carries no data.
        assertTrue((a.frag() as NewGroupFragment).bitMapAvatar != null)
        // Choosing again from the gallery replaces the camera picture, so both sources get
        // exercised.
        page.click(R.id.item_chat_room_img_chat)
        dialog().findViewById<View>(R.id.layout_gallery).performClick()
        pickPicture()
        page.click(R.id.new_group_nextbtn)
        waitUntil { a.frag() is Home && page.find("Trip") != null }
        // single fails if the server holds no room, or more than one room, with this title.
        val g = rooms().single { it.title == "Trip" }
        // A members_count of 3 is the two picked contacts plus the creator.
        assertEquals(listOf("Summer", "Group", "3"), listOf(g.description, g.owner_entity_type, "${g.members_count}"))
        assertTrue(g.chat_room_avatar_url.contains("/files/"))
    }

    @Test
    fun newGroupOrItsMembersRefusedIsReportedAsFailed() {
        seeded()
        val results = ArrayList<Boolean>()
        // The no-internet callback throws, so the test fails if the view model takes itself to be
        // offline instead of reporting the refusal.
        val vm = NewGroupViewModel(object : EvterelApplication.OnNoInternetListener { override fun showDialog() = error("offline") }, context)
        // observeForever needs no lifecycle owner, and each posted value is appended in order.
        vm.isAddMember.observeForever { results.add(it) }
        vm.new_group("", "", "", arrayListOf("ben@x.io")) // a group needs a name
        // Waiting after each call keeps the two results in call order.
        waitUntil { results.size == 1 }
        vm.add_member("99", arrayListOf("ben@x.io")) // a group deleted meanwhile
        waitUntil { results.size == 2 }
        assertEquals(listOf(false, false), results)
    }

    @Test
    fun reusedMemberRowOfTheUserOrOfNoContactStateKeepsNoEarlierTap() {
        // Makes member 1 the signed-in user, so position 1 holds the user's own row.
        AppPreferences(context).userId = "1"
        val taps = ArrayList<String>()
        // Position 0 is a contact whose row reacts to taps. Positions 1 and 2 are the user and a
        // member with no contact state.
        val rows = listOf(MemberVO(2, "Ben", is_contact = true), MemberVO(1, "Ana"), MemberVO(3, "Carla", is_contact = null))
        for (adapter in listOf(MembersAdapter(rows, tapsInto(taps), context, arrayListOf(), false, true),
                MembersPaginationAdapter(rows, tapsInto(taps), context, arrayListOf(), false, true))) {
            // The row is reused from position 0 for position 1. Tapping the row or its avatar must
            // record nothing.
            adapter.reused(0, 1).run { performClick(); findViewById<View>(R.id.itemChatRoom_imgChat).performClick() }
            adapter.reused(0, 2).performClick()
        }
        // An empty list shows that no tap from either adapter reached the callback.
        assertEquals(listOf<String>(), taps)
    }

    @Test
    fun groupChatPageMuteChannelsAndOpenChannel() {
        groupChat()
        assertEquals("Acme team", page.findViewById<TextView>(R.id.group_chat_title_group).text)
        assertEquals("3 " + context.getString(R.string.chat_members), page.findViewById<TextView>(R.id.group_chat_num_members_group).text)
        val web = page.findViewById<View>(R.id.group_fragment_webview)
        val prefs = AppPreferences(context)
        // The posted URL carries the room id, the locale, the font size and the URL-encoded token,
        // so a token with reserved characters still arrives intact.
        assertEquals("https://app.chatservice.example/chat_plugin/chat_rooms/10/open?locale=en fontsize=${prefs.fontSize}&token=" +
            URLEncoder.encode(prefs.token, "UTF-8"), Shadow.extract<PostShadow>(web).posted)

        // The room starts unmuted, so the first press mutes it and the second unmutes it. Each
        // round checks both the icon and the server's muted flag.
        for (muted in listOf(true, false)) {
            page.click(R.id.group_chat_more_options)
            dialog().findViewById<View>(R.id.silentGroupButton).performClick()
            waitUntil { page.findViewById<View>(R.id.icon_silence_group).isShown == muted }
            assertEquals(muted, rooms().single { it.id == 10 }.muted)
        }

        assertTrue(page.findViewById<View>(R.id.unread_messages).isShown)
        (shadowOf(web as android.webkit.WebView).getJavascriptInterface("mobile") as JSInterface)
            .open_channel("""{"id":1,"chat_room_id":11,"name":"News","description":"Company news"}""")
        idle()
        assertEquals("#News", (a.frag() as ChatFragment).chatRoom!!.title)
        a.onBackPressed(); idle()
        assertTrue(a.frag() is GroupChat)
        page.click(R.id.constraintButtonChannel)
        assertTrue(a.frag() is ChannelsListFragment)
    }

    @Test
    fun groupVoiceMessageThatCannotBeSentSaysSo() {
        groupChat()
        // recordVoice returns the recording view. Stopping the server before sending makes the
        // upload fail.
        val rec = page.recordVoice(R.id.mic_group)
        server.stop()
        rec.findViewById<View>(R.id.send).performClick()
        waitUntil { shownMessage() == context.getString(R.string.some_error) }
    }

    @Test
    fun adminEditsGroupAndDeletesIt() {
        details()
        assertEquals(listOf("owner", "admin", "member"), listOf(role("Ana Ruiz"), role("Ben Cole"), role("Carla Vidal")))
        page.findViewById<EditText>(R.id.more_options_title).setText("Acme crew")
        page.findViewById<EditText>(R.id.more_options_subtitle).setText("New")
        page.click(R.id.more_options_chat_group_img)
        dialog().findViewById<View>(R.id.layout_gallery).performClick()
        pickPicture()
        // Waiting for the decoded avatar before pressing edit makes the picture part of the
        // update.
        waitUntil { (a.frag() as MoreOptionsFragment).bitMapAvatar != null }
        page.click(R.id.group_btn_edit)
        waitUntil { rooms().single { it.id == 10 }.title == "Acme crew" }
        val g = rooms().single { it.id == 10 }
        assertEquals("New", g.description)
        assertTrue(g.chat_room_avatar_url.contains("/files/"))

        page.click(R.id.button_delete_group)
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
        waitUntil { a.frag() is Home }
        assertTrue(rooms().none { it.id == 10 })
    }

    @Test
    fun adminWhoIsNotTheOwnerIsRefusedTheGroupDelete() {
        details(asBen = true)
        page.click(R.id.button_delete_group)
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
        // The loading layout being hidden or absent marks the request as finished. After that,
        // both the screen and the room must still be there.
        waitUntil { page.findViewById<View>(R.id.my_loading_layout_more_options)?.isShown != true }
        assertTrue(a.frag() is MoreOptionsFragment)
        assertTrue(rooms().any { it.id == 10 })
    }

    @Test
    fun detailsSayWhatTheServerRefuses() {
        details()
        // Blocking happens after the member list has loaded, so the screen still offers actions
        // the server now refuses.
        UserCase(context).blockUser("3").execute() // Ana has blocked Carla and Ben
        UserCase(context).blockUser("2").execute()
        page.tap("Carla Vidal")
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
        waitUntil { shownMessage() == context.getString(R.string.error_unknown) }
        member("Ben Cole", R.id.sendMessageDialogButton)
        waitUntil { shownMessage() == context.getString(R.string.channels_noPermissionChannel) }

        // Group 1 is the group behind room 10, the same pairing the recreate test passes to
        // AddMemberFragment.
        UserCase(context).groups_delete("1").execute() // meanwhile, from another device
        page.click(R.id.group_btn_edit)
        waitUntil { shownMessage() == context.getString(R.string.some_error) }
        // Pausing and resuming the activity makes the screen reload its members; with the group
        // gone, the list ends up empty.
        mainShown.pause().resume()
        waitUntil { (a.frag() as MoreOptionsFragment).members.isEmpty() }
    }

    @Test
    fun addMemberScreenIsRecreatedWithItsGroupAndMembers() {
        seeded()
        val members = UserCase(context).chat_rooms_memberships("10").execute().body()!!.data.chat_room_memberships
        val host = Robolectric.buildActivity(BasicActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, AddMemberFragment.newInstance(rooms().single { it.id == 10 }, GroupVO(id = 1), members)).commitNow()
        // recreate destroys the activity and builds a new one that restores the fragment. The list
        // and the add action must then work from the restored state alone.
        host.recreate()
        // host.get() now returns the recreated activity, so the view is looked up only after
        // recreate.
        val screen = host.get().findViewById<View>(android.R.id.content)
        waitUntil { screen.findViewById<RecyclerView>(R.id.add_members_recyclerview)?.adapter?.itemCount == 1 }
        screen.tap("Eva Moss")
        screen.click(R.id.addMemberNextbtn)
        // A count of 4 is the three seeded members plus the one just added.
        waitUntil { rooms().single { it.id == 10 }.members_count == 4 }
    }

    @Test
    fun addMemberTheServerRefusesKeepsTheScreenAndSaysSo() {
        addMemberScreen()
        page.tap("Eva Moss")
        // Deleting the group after the screen has loaded makes the add request fail while the
        // screen still shows its candidate.
        UserCase(context).groups_delete("1").execute() // meanwhile, from another device
        page.click(R.id.addMemberNextbtn)
        waitUntil { shownMessage() == context.getString(R.string.error_unknown) }
        assertTrue(a.frag() is AddMemberFragment)
    }

    @Test
    fun adminAddsContactsThenManagesAMember() {
        addMemberScreen()
        page.tap("Eva Moss")
        page.click(R.id.addMemberNextbtn)
        waitUntil { a.frag() is MoreOptionsFragment && page.find("Eva Moss") != null }
        assertEquals("member", role("Eva Moss"))

        member("Eva Moss", R.id.doAdminDialogButton)
        // The list is rebuilt after each change, so the row must be found again before role reads
        // it; role would throw on a missing row.
        waitUntil { page.find("Eva Moss") != null && role("Eva Moss") == "admin" }
        member("Eva Moss", R.id.deleteAdminDialogButton)
        waitUntil { page.find("Eva Moss") != null && role("Eva Moss") == "member" }
        member("Eva Moss", R.id.deleteMemberDialogButton)
        waitUntil { (a.frag() as MoreOptionsFragment).members.size == 3 }
        // Removing the member brings both the list and the server's count back to 3.
        assertEquals(3, rooms().single { it.id == 10 }.members_count)

        member("Ben Cole", R.id.sendMessageDialogButton)
        // Room 12 is the direct chat that ShareTest also sends to.
        waitUntil { (a.frag() as? ChatFragment)?.chatRoom?.id == 12 }
    }
}
