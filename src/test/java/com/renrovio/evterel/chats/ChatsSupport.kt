package com.renrovio.evterel.chats

import com.renrovio.evterel.idle
import android.Manifest
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.stubserver.StandInServer
import com.renrovio.evterel.view.commons.OnMemberSelectedListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File

/** Writes a small picture to [file] in the cache dir and gives its content: URI, as a gallery or another app hands one on. */
fun pictureUri(file: File): Uri {
    file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // FileProvider keeps its roots in a static map, which still holds an earlier test's cache dir.
    FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }
    return FileProvider.getUriForFile(TestSupport.context, "com.renrovio.evterel.provider", file)
}

/** Ana (1) is signed in; Ben (2) and Eva (4) are her contacts, Carla (3) is not; 27 more users page the search. */
fun seeded(): StandInServer {
    TestSupport.start().stop()
    val more = (5..31).joinToString("") { """,{"id":$it,"email":"z$it@x.io","name":"Zed","surnames":"N$it"}""" }
    val seed = """{"users":[{"id":1,"email":"ana@x.io","password":"secret1","name":"Ana","surnames":"Ruiz","job_title":"Dev","company":"Acme","sector":"Tech"},
      {"id":2,"email":"ben@x.io","name":"Ben","surnames":"Cole","company":"Acme"},{"id":3,"email":"carla@x.io","name":"Carla","surnames":"Vidal","company":"Beta"},
      {"id":4,"email":"eva@x.io","name":"Eva","surnames":"Moss"}$more],"contacts":[[1,2],[1,4]],
      "groups":[{"id":1,"room":10,"name":"Acme team","description":"All of Acme","avatar_url":"http://127.0.0.1:1/a.png","owner":1,"admins":[2],"members":[3]},{"id":2,"room":20,"name":"Other","owner":2,"members":[1]}],
      "channels":[{"id":1,"room":11,"group":1,"name":"News","subscribers":[1,2]},{"id":2,"room":21,"group":2,"name":"Talk","subscribers":[1]}],
      "rooms":[{"id":12,"members":[1,2]},{"id":13,"members":[1,3]}],"messages":[{"room":11,"user":2,"body":"<p>hi</p>","created_at":"2024-05-01T10:15:30.000+0000"}]}"""
    val server = StandInServer.start(0, File.createTempFile("seed", ".json").apply { writeText(seed) }.path)
    System.setProperty("evterel.api.url", server.baseUrl())
    shadowOf(TestSupport.context as android.app.Application).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_CONTACTS)
    TestSupport.signIn("ana@x.io")
    return server
}

/** MainActivity as the launcher opens it for the signed-in user, Home loaded. */
fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { mainShown = it }.get().also { a ->
    TestSupport.waitUntil { a.findViewById<View>(R.id.main_frame_layout).find("Acme team") != null }
}
lateinit var mainShown: ActivityController<MainActivity>

fun rooms(): List<ChatRoomVO> = UserCase(TestSupport.context).chat_rooms().execute().body()!!.data.chat_rooms

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** Records a voice message in the dialog that [mic] opens (its file written as the recorder would) and stops; gives that dialog. */
fun View.recordVoice(mic: Int): Dialog {
    findViewById<View>(mic).performClick(); idle()
    val rec = dialog()
    rec.findViewById<View>(R.id.audio_image).performClick()
    TestSupport.context.cacheDir.listFiles { f -> f.name.startsWith("audio") }!!.single().writeBytes("voice".toByteArray())
    rec.findViewById<View>(R.id.audio_image).performClick()
    return rec
}

/** The message of the dialog on screen, if one shows. */
fun shownMessage(): String? = dialog().takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** A member list's listener that notes the kind of each tap in [taps]. */
fun tapsInto(taps: MutableList<String>) = object : OnMemberSelectedListener {
    override fun onMemberSelectedListener(member: MemberVO) { taps.add("select") }
    override fun onAddContactListener(member: MemberVO) { taps.add("add") }
    override fun onPhotoSelectedListener(member: MemberVO) { taps.add("photo") }
    override fun onShareSelectedListener(name: String) { taps.add("share") }
}

/** The first TextView under this view whose text starts with [text]. */
fun View.find(text: String): TextView? {
    if (this is TextView && this.text.startsWith(text) && isShown) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
    return null
}

/** Taps the nearest clickable view holding [text], as a finger on that row would. */
fun View.tap(text: String) {
    var v: View = find(text) ?: error("no $text")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick(); idle()
}

/** A stand-in server's stored data, read the way only a test may. */
@Suppress("UNCHECKED_CAST")
fun <T> StandInServer.stored(name: String): T {
    val store = javaClass.getDeclaredField("store").apply { isAccessible = true }.get(this)
    return store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as T
}

/** The host's WebView engine, which here keeps what a page was posted. */
@Implements(WebView::class)
class PostShadow : ShadowWebView() {
    var posted = ""
    @Implementation fun postUrl(url: String, data: ByteArray) { posted = url + " " + String(data) }
}

/** The host's contacts provider with one person who has a phone. */
class DeviceContacts : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
            android.database.MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf("555 0101")) }
        else android.database.MatrixCursor(arrayOf("_id", "display_name", "has_phone_number")).apply { addRow(arrayOf("7", "Dora Lee", 1)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
