/*
 * Lets a signed-in user pick chat rooms and send each of them the text or image that came in with
 * the launch intent. onCreate reads the extras, builds a preview and stores the payload in
 * isImage, textToShare and imageUriB64. It also fetches the rooms, which loadChatRoomsToView
 * filters and orders and whose selection is mirrored into chatsToShare. The share button then runs
 * showProgressDialog, which starts one coroutine per selected room; each calls sendFile and awaits
 * its result. The dialog's counter advances as sends succeed, and finishAffinity is posted once
 * the count reaches the number of selected rooms.
 */
package com.renrovio.evterel.view.feature.share

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.databinding.ShareActivityBinding
import com.renrovio.evterel.models.Attachment
import com.renrovio.evterel.models.ChatMessageVO
import com.renrovio.evterel.models.ChatRoomDataVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.FileRequest
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnChatRoomSelectedListener
import com.renrovio.evterel.view.commons.adapters.ShareAdapter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.atomic.AtomicInteger

class ShareActivity : BasicActivity() {
    lateinit var binding : ShareActivityBinding
    /**
     * Rooms the user has ticked, in the order they were ticked; showProgressDialog sends to every
     * entry and uses its size as the total.
     */
    var chatsToShare = arrayListOf<ChatRoomVO>()
    /**
     * The list the adapter shows, so adapter positions index into it directly.
     */
    var filteredChats = arrayListOf<ChatRoomVO>()
    private var adapter: ShareAdapter? = null
    /**
     * onCreate sets at most one of these flags; the send path reads only isImage and sends
     * textToShare in every other case.
     */
    var isImage = false
    var isText = false
    var imageUri: Uri? = null
    /**
     * Base64 of the image content, encoded once in onCreate so each room's request reuses it
     * inside a data URL.
     */
    var imageUriB64 = ""
    var textToShare = ""

    companion object {
        private const val IMAGE_URI = "image_uri"
        private const val TEXT = "text"
        private const val LOGGED = "logged"

        fun open(context: Context, text: String?, img: String?, isLogged: Boolean) {
                // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and
                // CLEAR_TOP reuses an instance already in the task by clearing those above it.
                context.startActivity(
                        Intent(context, ShareActivity::class.java)
                                .putExtra(TEXT, text)
                                .putExtra(IMAGE_URI, img)
                                .putExtra(LOGGED, isLogged)
                                .addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.share_activity)
        val text = intent.getStringExtra(TEXT)
        val img = intent.getStringExtra(IMAGE_URI)
        // A missing extra reads as false, so the screen falls back to the not-logged-in view.
        val isLogged = intent.getBooleanExtra(LOGGED,false)
        initUserCase()
        setEvents()
        // chat_rooms dereferences userCase with !!, so initUserCase has to run before it; the
        // rooms are fetched whether or not the user is logged in.
        chat_rooms()

        if(isLogged) {
            // If both extras are present, the text wins and the image extra is ignored.
            if (text != null) {
                isText = true
                binding.previewText.visibility = View.VISIBLE
                binding.previewText.text = text
                textToShare = text
            } else if (img != null) {
                isImage = true
                binding.previewImage.visibility = View.VISIBLE
                imageUri = Uri.parse(img)
                Glide.with(this).load(imageUri).into(binding.previewImage)
                imageUriB64 = Utils.uriToBase64(contentResolver, Uri.parse(img))
            }
        }else{
            binding.previewText.visibility = View.GONE
            binding.previewImage.visibility = View.GONE
            // With the share button hidden, showProgressDialog cannot be reached from this screen.
            binding.share.visibility = View.GONE
            binding.noLoggedText.visibility = View.VISIBLE
        }
    }

    fun setEvents(){
        findViewById<AppCompatButton>(R.id.cancelNextbtn).setOnClickListener {
            finish()
        }
        findViewById<AppCompatButton>(R.id.share).setOnClickListener {
            // An empty selection does nothing, so totalItems is always at least 1.
            if (chatsToShare.isNotEmpty()) showProgressDialog(this, chatsToShare.size)
        }
    }

    fun loadChatRoomsToView(chats : ArrayList<ChatRoomVO>){
        // This aliases the caller's list rather than copying it, so the removals below also change
        // that list.
        this.filteredChats = chats
        // Keeps only rooms whose contacted_id is 0.
        this.filteredChats.removeAll(chats.filter {
            it.contacted_id != 0
        })
        if(filteredChats.isNotEmpty()) {
            // The chat room with id 1 stays first; the rest are ordered by their latest message
            val chatRoom_EVA =
                    this.filteredChats.filter { it.id == 1 }
            if (chatRoom_EVA.isEmpty()) {
                if (filteredChats.size > 1) {
                    // Descending by last message id, with null ids sorting last; for example, ids
                    // 5, null and 9 become 9, 5, null.
                    filteredChats.sortByDescending { it.last_message?.id }
                }
            } else {
                // Only the first room with id 1 is pinned; it is taken out before sorting so it
                // cannot move.
                val chatroom_staff = chatRoom_EVA[0]
                filteredChats.remove(chatroom_staff)
                if (filteredChats.size > 1) {
                    filteredChats.sortByDescending { it.last_message?.id }
                }
                // Reinserted at the top after the rest are sorted.
                filteredChats.add(0,chatroom_staff)
            }
        }

        adapter = ShareAdapter(filteredChats, object : OnChatRoomSelectedListener {
            override fun onPhotoSelectedListener(chatRoom: ChatRoomVO) {
            }

            override fun onChatRoomSelectedListener(chatRoom: ChatRoomVO, position : Int?) {
                // Flips the flag on the shown item and adds the same object to or removes it from
                // chatsToShare, keeping the two lists in step.
                filteredChats[position!!].isSelected = !filteredChats[position].isSelected
                if (filteredChats[position].isSelected){
                    chatsToShare.add(filteredChats[position])
                }else{
                    chatsToShare.remove(filteredChats[position])
                }
                // Redraws every row so the selection state shows at once.
                adapter?.notifyDataSetChanged()
            }
        }, this)
        findViewById<RecyclerView>(R.id.chats_recyclerview).adapter = adapter
    }

    fun chat_rooms() {
        if (!Utils.isNetworkConnected(userCase!!.context)) {
            // Offline, no request is made and the list stays without an adapter.
            findViewById<View>(R.id.my_loading_layout).visibility = View.GONE
            noConnectionDialog()
        } else {
            userCase!!.chat_rooms()
                    .enqueue(object : Callback<ChatRoomDataVO> {

                        override fun onFailure(call: Call<ChatRoomDataVO>, t: Throwable) {
                            // A failed fetch only hides the loader; no list is shown.
                            findViewById<View>(R.id.my_loading_layout).visibility = View.GONE
                        }

                        override fun onResponse(
                                call: Call<ChatRoomDataVO>,
                                response: Response<ChatRoomDataVO>
                        ) {
                            val chatRoomSet = arrayListOf<ChatRoomVO>()
                            // A null body or room list gives an empty list; rooms whose
                            // owner_entity_type is "Channel" are left out.
                            response.body()?.data?.chat_rooms?.forEach { chat ->
                                if (chat.owner_entity_type != "Channel") chatRoomSet.add(chat)
                            }

                            loadChatRoomsToView(chatRoomSet)
                            findViewById<View>(R.id.my_loading_layout).visibility = View.GONE
                        }
                    })
        }
    }

    /** Sends one message; what it gives completes with whether the server took it. */
    fun sendFile(chatroom_id : String, file : FileRequest): CompletableDeferred<Boolean> {
        // Each path completes this exactly once, so a caller's await always returns.
        val sent = CompletableDeferred<Boolean>()
        if (!Utils.isNetworkConnected(userCase!!.context)) {
            noConnectionDialog()
            // Offline counts as a failed send right away, without a request.
            sent.complete(false)
        } else {
            userCase!!.send(
                    chatroom_id,
                    file
            )
                    .enqueue(object : Callback<ChatMessageVO> {
                        override fun onFailure(call: Call<ChatMessageVO>, t: Throwable) {
                            sent.complete(false)
                        }

                        override fun onResponse(
                                call: Call<ChatMessageVO>,
                                response: Response<ChatMessageVO>
                        ) {
                            // Any non-2xx status counts as a failure; the returned message itself
                            // is not read.
                            sent.complete(response.isSuccessful)
                        }
                    })

        }
        return sent
    }

    fun showProgressDialog(context: Context, totalItems: Int) {
        // Built from the given context, while the layout is inflated with this activity's
        // inflater.
        val dialog = AlertDialog.Builder(context).create()

        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_counter, null)
        dialog.setView(dialogView)

        val dialogCounter = dialogView.findViewById<TextView>(R.id.text_counter)
        // Counted from several IO threads at once, so each increment is atomic.
        val currentCount = AtomicInteger()
        // The send coroutines run on IO threads, so every view change is posted to the main looper
        // through this handler.
        val handler = Handler(Looper.getMainLooper())
        // Closes the dialog and shows an error in its place.
        fun sendFailed() = handler.post { dialog.dismiss(); showError(getString(R.string.error_unknown)) }

        // Starts at 0 out of totalItems before any send begins.
        dialogCounter.text = getString(R.string.share_dialog, currentCount.get(), totalItems)
        // The dialog cannot be dismissed by the user; only the code below or sendFailed closes it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // One coroutine per selected room. Each waits for its send's answer and 1 s, bumps the
        // shared count, waits 1 s more, and whichever sees the count equal to totalItems closes
        // everything. For 3 rooms the dialog shows 0/3, then up to 3/3.
        if(totalItems!=1) {
            chatsToShare.forEach { chat ->
                GlobalScope.launch(Dispatchers.IO) {
                    // Room ids are sent as strings; the image request declares a PNG data URL
                    // around the stored base64.
                    val sent = if (isImage) {
                        sendFile(
                                chat.id.toString(), FileRequest(
                                "image", Attachment(
                                "image",
                                "data:image/png;base64,$imageUriB64",
                                "image/png"
                        ), null, ""
                        ))
                    } else {
                        sendFile(chat.id.toString(), FileRequest("text", null, null, textToShare))
                    }
                    // A room the message did not reach is not counted: the dialog gives way to an error.
                    if (!sent.await()) { sendFailed(); return@launch }
                    // The counter text is posted only after this wait, so each successful room
                    // takes at least 1 s to show.
                    delay(1000)
                    currentCount.incrementAndGet()
                    handler.post {
                        dialogCounter.text =
                                getString(R.string.share_dialog, currentCount.get(), totalItems)
                    }
                    delay(1000)
                    // A failed room never increments, so with 3 rooms and 1 failure the count
                    // stops at 2 and no coroutine reaches this close.
                    if (currentCount.get() == totalItems) {
                        handler.post {
                            dialog.dismiss()
                            // Finishes this activity together with the activities below it in the
                            // task that share its affinity.
                            finishAffinity()
                        }
                    }
                }
            }
        }else{
            // Single-room path: the count goes to 1 once the send is answered and the screen closes
            // after a 2 s wait.
            val chat = chatsToShare[0]
            // The same send as above, but the count goes up as soon as the send is answered.
            GlobalScope.launch(Dispatchers.IO){
                val sent = if (isImage) {
                    sendFile(
                            chat.id.toString(), FileRequest(
                            "image", Attachment(
                            "image",
                            "data:image/png;base64,$imageUriB64",
                            "image/png"
                    ), null, ""
                    ))
                } else {
                    sendFile(chat.id.toString(), FileRequest("text", null, null, textToShare))
                }
                if (!sent.await()) { sendFailed(); return@launch }
                currentCount.incrementAndGet()
                handler.post {
                    dialogCounter.text =
                            getString(R.string.share_dialog, currentCount.get(), totalItems)
                }
                // This single 2 s wait keeps the 1/1 count on screen before the close.
                delay(2000)
                // The check only fails when the send failed, and in that case the coroutine has
                // already returned.
                if (currentCount.get() == totalItems) {
                    handler.post {
                        dialog.dismiss()
                        finishAffinity()
                    }
                }
            }
        }

    }
}
