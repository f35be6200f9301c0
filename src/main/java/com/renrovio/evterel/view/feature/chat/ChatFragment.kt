/*
 * Shows one chat room as a web page inside an AdvancedWebView and adds native controls around it.
 * The page is opened by posting the user's token and font size to the chat site, and its console
 * messages decide whether the native mic button is shown. The mic button records a voice message
 * with MediaRecorder, previews it with MediaPlayer and uploads it as a base64 data URL; other
 * dialogs mute, delete, block or report through ChatViewModel. The room comes from the fragment
 * arguments in onAttach, and setEvents calls viewModel, so observeViewModel, which creates it, has
 * to have run before init. The recorder, temp file and player are fields shared by the record
 * dialog and released again in onPause and onDestroy.
 */
package com.renrovio.evterel.view.feature.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.VideoFullscreenBinding
import com.renrovio.evterel.models.ChatMessageVO
import com.renrovio.evterel.models.Attachment
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.EntityMuteRequest
import com.renrovio.evterel.models.FileRequest
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import im.delight.android.webview.AdvancedWebView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ChatFragment : BasicFragment() {

    /**
     * Assigned in observeViewModel, and only when a context is attached; reading it earlier throws
     * because it is lateinit.
     */
    private lateinit var viewModel: ChatViewModel
    /**
     * Non-null only between a successful recordAudio and the next stopRecordAudio, which releases
     * it and sets it back to null.
     */
    private var audio: MediaRecorder? = null
    /**
     * Temp .m4a file in the cache dir holding the latest recording; recordAudio replaces it,
     * playAudio and sendAudio read it, and onDestroy deletes it.
     */
    private var outputFile: File? = null
    /**
     * Preview player for the recording; stopAudio releases it and clears it, and playAudio
     * releases any old one before making a new one.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Base64 text of the last recording that sendAudio read, kept after the upload is queued.
     */
    var voiceMessageB64 = ""

    /**
     * Optional callback supplied by newInstance; this fragment only calls its showBadge.
     */
    var listenerChannels: MainActivity.channelMsgsListener? = null

    /**
     * Set from the "chatRoom" argument in onAttach; most code reads it with ?. so a missing room
     * turns ids into the text "null".
     */
    var chatRoom: ChatRoomVO? = null
    /**
     * chatRoom is still null when this initializer runs, so this starts as null; setEvents, the
     * user observer and the mute listener assign the real value later.
     */
    var mIsMuted: Boolean? = chatRoom?.muted

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves chatRoom null when the argument is absent or not a ChatRoomVO.
        arguments?.getSerializable("chatRoom")?.let { chatRoom = it as? ChatRoomVO }
    }

    companion object {
        /**
         * The room goes into the arguments bundle, while the listener is kept only in the field,
         * outside the bundle.
         */
        fun newInstance(chatRoom: ChatRoomVO, listener: MainActivity.channelMsgsListener?): ChatFragment {
            val fragment = ChatFragment()
            val args = Bundle()
            args.putSerializable("chatRoom", chatRoom)
            fragment.arguments = args
            if (listener != null) {
                fragment.listenerChannels = listener
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    /**
     * setEvents runs first because setWebView reads the same room; for channel rooms the room id
     * is passed to updateUnreadMsgs, and the badge listener, if present, is asked to refresh.
     */
    override fun init() {
        setEvents()
        setWebView()

        if(chatRoom?.owner_entity_type == "Channel") {
            chatRoom?.id?.let {
                AppPreferences(requireContext()).updateUnreadMsgs(
                    it
                )
            }
            if (listenerChannels != null) {
                listenerChannels!!.showBadge()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val webView = requireView().findViewById<AdvancedWebView>(R.id.chat_fragment_webview)
        // Loading a blank page stops the chat page and its media when the fragment's view goes
        // away.
        webView.loadUrl("about:blank")
    }


    private fun setEvents() {

        // Drives the record dialog as a small state machine: recording, stopped with a play
        // option, playing, and stopped again. Each step swaps the icon, the label and the icon's
        // click handler, so one image button plays different roles in turn.
        val voiceListener = object : VoiceListener {
            override fun onRecordAudio(state: ImageView, buttonClose: Button, buttonSend: Button, textView: TextView) {
                state.setImageResource(R.drawable.stop)
                textView.text = getString(R.string.text_recording_audio)
                state.setOnClickListener{}
                state.setOnClickListener{
                    stopRecordAudio()
                    onStopRecordAudio(buttonClose.layoutParams as ConstraintLayout.LayoutParams,
                        state, buttonClose, buttonSend,textView)
                }
            }

            override fun onStopRecordAudio(params: ConstraintLayout.LayoutParams, state: ImageView, buttonClose: Button, buttonSend: Button, textView: TextView) {
                state.setImageResource(R.drawable.play)
                textView.text = getString(R.string.text_play_audio)
                // The send button appears only here, so a voice message can be sent only after a
                // recording has been stopped.
                buttonSend.visibility = ImageView.VISIBLE
                state.setOnClickListener{}
                state.setOnClickListener{
                    // Passing this lets the player's completion callback call onStopAudio and put
                    // the dialog back into the play state.
                    playAudio(state, textView, this)
                    onPlayAudio(state, textView)
                }
            }

            override fun onPlayAudio(state: ImageView, textView: TextView) {
                state.setImageResource(R.drawable.stop)
                textView.text = getString(R.string.text_playing_audio)
                state.setOnClickListener{}
                state.setOnClickListener{
                    stopAudio()
                    onStopAudio(state, textView, this)
                }
            }

            // The listener comes in as a parameter because onStopAudio is also called from the
            // MediaPlayer completion callback, which needs it to rebuild the play handler.
            override fun onStopAudio(state: ImageView, textView: TextView, listener: VoiceListener) {
                state.setImageResource(R.drawable.play)
                textView.text = getString(R.string.text_play_audio)
                state.setOnClickListener{}
                state.setOnClickListener{
                    playAudio(state, textView, listener)
                    onPlayAudio(state, textView)
                }
            }
        }

        // Clears only the unread count on the in-memory room object.
        chatRoom?.unread_msgs = 0

        // With RECORD_AUDIO granted it opens the record dialog; otherwise it explains why and
        // offers to open this app's system settings page.
        requireView().findViewById<ImageView>(R.id.mic_chat).setOnClickListener {
            if(hasAudioPermission()) {
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_record_audio, null)
                val buttonClose = view.findViewById<Button>(R.id.clear_btn)
                val buttonSend = view.findViewById<Button>(R.id.send)
                val audioImage = view.findViewById<ImageView>(R.id.audio_image)
                val stateAudio = view.findViewById<TextView>(R.id.state_audio)
                val dialog = context?.let { AlertDialog.Builder(it).setView(view) }
                    ?.create()

                dialog?.window?.decorView?.setBackgroundResource(R.drawable.dialog_style)
                dialog?.show()

                buttonClose.setOnClickListener{
                    dialog?.dismiss()
                }

                audioImage.setOnClickListener{
                    // recordAudio returns false when the recorder could not be prepared or
                    // started, and the dialog then stays in its initial state.
                    if (recordAudio(requireContext()))
                        voiceListener.onRecordAudio(audioImage, buttonClose, buttonSend, stateAudio)
                }

                buttonSend.setOnClickListener{
                    dialog?.dismiss()
                    sendAudio()
                }

                // Every way of closing the dialog (close, send, back, tap outside) ends here, so
                // the recorder and player are released whichever path the user took.
                dialog?.setOnDismissListener {
                    stopRecordAudio()
                    stopAudio()
                }
            }else{
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.permission_microphone))
                    .setPositiveButton(R.string.member_ok) { dialog, _ ->
                        dialog.dismiss()

                        // setAction replaces ACTION_VIEW with the app-details settings action, and
                        // the package URI points it at this app.
                        val intent = Intent(Intent.ACTION_VIEW)
                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", requireContext().packageName, null))

                        startActivity(intent)
                    }
                    .setNegativeButton(R.string.common_cancel) { dialog, _ -> dialog.dismiss() }
                    .setCancelable(false)
                    .show()

            }
        }

        requireView().findViewById<ImageView>(R.id.chat_fragment_btn_back).setOnClickListener{
            // Blanking the page before going back stops any playing media on the page right away.
            val webView = requireView().findViewById<AdvancedWebView>(R.id.chat_fragment_webview)
            webView.loadUrl("about:blank")
            (activity as? MainActivity)?.goBackFragment()
        }

        // Direct chats fetch the peer user, and mIsMuted is updated later by the viewModel.user
        // observer. Channels read muted from the room directly. Both branches use !!, so a missing
        // peer_id or muted value throws here.
        if (chatRoom?.owner_entity_type != "Channel") viewModel.searchUser(chatRoom!!.peer_id!!) else mIsMuted = chatRoom?.muted!!

        // For direct chats this shows the state from before searchUser answers; the user observer
        // sets the icon again when the result arrives.
        if (mIsMuted == true) {
            requireView().findViewById<ImageView>(R.id.icon_silence_chat).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.icon_silence_chat).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.chat_more_options).setOnClickListener {
            val alertDialog = AlertDialog.Builder(requireContext(), R.style.TransparentAlertDialogStyle).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_options, null)
            alertDialog.setView(view)
            alertDialog.show()

            if (chatRoom?.owner_entity_type == "Channel") {
                // findViewById on the AlertDialog finds these buttons only because show() above
                // has already installed the inflated view.
                alertDialog.findViewById<AppCompatButton>(R.id.deleteChat)!!.setText(getString(R.string.text_delete_channel))
            }

            // The label names the opposite of the current state, e.g. a muted room offers unmute.
            alertDialog.findViewById<AppCompatButton>(R.id.silenceButton)!!.setText(if (mIsMuted == true) getString(R.string.unmute_notifications) else getString(R.string.silent_notifications))

            // Asks for confirmation first; channels are deleted by channelId, other rooms by room
            // id, and the result comes back through the isDeleted observer.
            alertDialog.findViewById<AppCompatButton>(R.id.deleteChat)!!.setOnClickListener {
                val dialog = AlertDialog.Builder(requireContext()).create()
                if (chatRoom?.owner_entity_type == "Channel") {
                    dialog.setMessage(resources.getString(R.string.chat_delete_channel))
                } else {
                    dialog.setMessage(resources.getString(R.string.chat_delete_message))
                }
                dialog.setCancelable(false)
                dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.common_yes)
                ) { dialogInterface, _ ->
                    if (chatRoom?.owner_entity_type == "Channel") {
                        viewModel.channel_delete(chatRoom?.channelId.toString())
                    } else {
                        viewModel.chat_rooms_delete(chatRoom?.id.toString())
                    }
                    dialogInterface.dismiss()
                    alertDialog.dismiss()
                }
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.common_cancel)) { dialogInterface, i -> dialogInterface.dismiss() }
                dialog.show()
            }

            // On success it stores the new state, updates the silence icon and hides the loading
            // view shown when the mute button was tapped.
            val muteUnmuteListener = object : ChatViewModel.MuteUnmuteListener {
                override fun onResponse(isMuted: Boolean) {
                    mIsMuted = isMuted
                    if (mIsMuted == true) {
                        requireView().findViewById<ImageView>(R.id.icon_silence_chat).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.icon_silence_chat).visibility = View.GONE
                    }
                    setLoading(View.GONE)
                }

                override fun onFailure() {
                }
            }

            // Channel rooms are muted as a "ChatRoom" entity keyed by room id; direct chats mute
            // the peer as an "AppUser" keyed by peer_id. The current mIsMuted value picks mute or
            // unmute.
            alertDialog.findViewById<AppCompatButton>(R.id.silenceButton)!!.setOnClickListener {
                setLoading(View.VISIBLE)

                if(mIsMuted==true){
                    if(chatRoom?.owner_entity_type=="Channel"){
                        viewModel.unmuteChatroom("ChatRoom", chatRoom?.id.toString(), muteUnmuteListener)
                    } else {
                        viewModel.unmuteChatroom("AppUser", chatRoom?.peer_id.toString(), muteUnmuteListener)
                    }
                } else {
                    if(chatRoom?.owner_entity_type=="Channel"){
                        viewModel.muteChatroom(EntityMuteRequest("ChatRoom",chatRoom?.id.toString()), muteUnmuteListener)
                    } else {
                        viewModel.muteChatroom(EntityMuteRequest("AppUser", chatRoom?.peer_id.toString()), muteUnmuteListener)
                    }
                }
                alertDialog.dismiss()
            }

            alertDialog.findViewById<AppCompatButton>(R.id.cancelButton)!!.setOnClickListener {
                alertDialog.dismiss()
            }
        }

        // Only direct chats get the user menu on the title; block and report both send the room id
        // captured here, not peer_id.
        if (chatRoom?.owner_entity_type != "Channel") {
            val ownerId = chatRoom?.id
            requireView().findViewById<TextView>(R.id.chat_fragment_title_text).setOnClickListener {
                val view =
                    layoutInflater.inflate(R.layout.dialog_user_options, null)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.member_ok)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                dialog.setView(view)
                dialog.show()

                view.findViewById<AppCompatButton>(R.id.blockDialogButton)
                    .setOnClickListener {
                        viewModel.blockUser(ownerId.toString())
                        dialog.dismiss()
                    }
                view.findViewById<AppCompatButton>(R.id.reportDialogButton).setOnClickListener {
                    dialog.dismiss()
                    createReportDialog(ownerId)
                }
            }
        }
    }


    /**
     * Each of the five reason buttons sends the localized reason string upper-cased, so the text
     * sent depends on the device language; a string "Spam" would be sent as "SPAM". The answer
     * arrives through the isReported observer.
     */
    private fun createReportDialog(ownerId: Int?) {
        val v =
            layoutInflater.inflate(R.layout.dialog_report_options, null)
        val d = AlertDialog.Builder(requireContext()).create()
        d.setTitle(R.string.user_report_select_reason)
        d.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.member_ok)) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        d.setView(v)
        d.show()


        v.findViewById<AppCompatButton>(R.id.reason1DialogButton).setOnClickListener {
            viewModel.reportUser(
                ownerId.toString(), getString(R.string.user_report_spam).uppercase()
            )
            d.dismiss()
        }
        v.findViewById<AppCompatButton>(R.id.reason2DialogButton).setOnClickListener {
            viewModel.reportUser(
                ownerId.toString(), getString(R.string.user_report_false_information).uppercase()
            )
            d.dismiss()
        }
        v.findViewById<AppCompatButton>(R.id.reason3DialogButton).setOnClickListener {
            viewModel.reportUser(
                ownerId.toString(), getString(R.string.user_report_incites_hatred).uppercase()
            )
            d.dismiss()
        }
        v.findViewById<AppCompatButton>(R.id.reason4DialogButton).setOnClickListener {
            viewModel.reportUser(
                ownerId.toString(), getString(R.string.user_report_inappropriate_content).uppercase()
            )
            d.dismiss()
        }
        v.findViewById<AppCompatButton>(R.id.reason5DialogButton).setOnClickListener {
            viewModel.reportUser(
                ownerId.toString(), getString(R.string.user_report_other).uppercase()
            )
            d.dismiss()
        }
    }


    /**
     * Configures the web view, installs the chrome and page clients, then opens the room page by
     * POST and fills in the title bar from the room.
     */
    private fun setWebView() {
        val webView = requireView().findViewById<AdvancedWebView>(R.id.chat_fragment_webview)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportMultipleWindows(true)
        webView.setMixedContentAllowed(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.webChromeClient = object : WebChromeClient() {
            // Only an https origin on the chat host is granted, and even then only audio capture,
            // whatever else the page asked for; every other origin is denied.
            override fun onPermissionRequest(request: PermissionRequest) {
                val origin = request.origin
                if (origin != null && origin.scheme == "https" && origin.host == "app.messaging.example") {
                    request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                } else {
                    request.deny()
                }
            }

            // The web chat reports the microphone state through console messages
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val message = consoleMessage?.message()

                // Any console line containing "Microphone" toggles the native mic button: one that
                // also contains "Off" hides it, any other shows it.
                if (message != null && message.contains("Microphone")) {
                    if (message.contains("Off")) {
                        requireView().findViewById<ImageView>(R.id.mic_chat).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.mic_chat).visibility =
                            View.VISIBLE
                    }
                }

                return super.onConsoleMessage(consoleMessage)
            }

            // State for the page's fullscreen video: the overlay added to the window, the callback
            // to notify when it closes, and the system UI flags to restore.
            private var mCustomView: View? = null
            private var mCustomViewCallback: CustomViewCallback? = null
            private var mOriginalSystemUiVisibility = 0

            // Undoes onShowCustomView: removes the overlay from the decor view, restores the saved
            // UI flags and tells the web view fullscreen has ended.
            override fun onHideCustomView() {
                (activity?.window?.decorView as FrameLayout).removeView(mCustomView)
                mCustomView = null
                (activity?.window?.decorView as FrameLayout).systemUiVisibility = mOriginalSystemUiVisibility
                mCustomViewCallback?.onCustomViewHidden()
                mCustomViewCallback = null
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // A second show request while the overlay is up closes it instead of stacking
                // another one.
                if (mCustomView != null) {
                    onHideCustomView()
                    return
                }

                val videoFullscreenBinding = DataBindingUtil.inflate<VideoFullscreenBinding>(
                    layoutInflater, R.layout.video_fullscreen, null, false
                )

                // Both the close button and a tap anywhere on the overlay leave fullscreen.
                videoFullscreenBinding.close.setOnClickListener {
                    onHideCustomView()
                }

                videoFullscreenBinding.root.setOnClickListener {
                    onHideCustomView()
                }

                videoFullscreenBinding.frameContainer.addView(view)
                mCustomView = videoFullscreenBinding.root

                // Saved before the flags are changed below, so onHideCustomView can restore
                // exactly what was there.
                mOriginalSystemUiVisibility = (activity?.window?.decorView as FrameLayout).systemUiVisibility
                mCustomViewCallback = callback

                (activity?.window?.decorView as FrameLayout).addView(mCustomView)

                (activity?.window?.decorView as FrameLayout).systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
        }

        // Lets the page start audio or video without a tap on the page itself.
        webSettings.mediaPlaybackRequiresUserGesture = false

        // Downloads are not handled in the web view; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener { url, _, _, _, _ ->
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url))
            )
        }

        // Remote debugging of web content is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        // Attachments and foreign links open outside; app pages stay in the web view
        webView.webViewClient = object : WebViewClient() {
            // Older overload with the same three-way routing as the one below. Returning true
            // means the web view never navigates by itself: links on the chat host are reloaded
            // with loadUrl, a plain GET without the POST body, and everything else goes to an
            // external app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.endsWith("disposition=attachment")) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else if(url.startsWith("https://app.messaging.example/")){
                    view.loadUrl(url)
                } else {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                }
                return true
            }

            // A URL ending in "disposition=attachment" opens externally even when it is on the
            // chat host, because that test runs before the host prefix test.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                if (request.url.toString().endsWith("disposition=attachment")) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(request.url.toString())
                        )
                    )
                } else if(request.url.toString().startsWith("https://app.messaging.example/")){
                    view.loadUrl(request.url.toString())
                } else {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(request.url.toString())
                        )
                    )
                }
                return true
            }

            // When the network is up the error is ignored; when it is down the web view is hidden
            // and the activity's no-connection dialog is shown. Nothing in this fragment makes the
            // web view visible again.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (Utils.isNetworkConnected(requireContext())) {
                } else {
                    view.visibility = View.GONE
                    (activity as BasicActivity).noConnectionDialog(false)
                }
            }

            // Older overload of the same error handling for the pre-WebResourceRequest callback.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (Utils.isNetworkConnected(requireContext())) {
                } else {
                    view?.visibility = View.GONE
                    (activity as BasicActivity).noConnectionDialog(false)
                }
            }
        }

        // In Kotlin "$1" is a literal dollar sign and digit, not a template, so each "$1" in
        // openChatURL becomes the room id, e.g. 42.
        val data = (openChatURL.replace("$1", chatRoom?.id.toString()))
        var lang = AppPreferences(requireContext()).lang
        // An empty saved language falls back to English for the locale query parameter.
        if (lang.isEmpty()) {
            lang = "en"
        }
        val url = "https://app.messaging.example/" + data + "?locale=" + lang
        val fontSize = AppPreferences(requireContext()).fontSize

        // The token is URL-encoded as UTF-8 so characters such as + or & cannot break the form
        // body: a token a+b is sent as a%2Bb, e.g. "fontsize=16&token=a%2Bb".
        val post = "fontsize=$fontSize&token=" + URLEncoder.encode(
            AppPreferences(requireContext()).token, "UTF-8"
        )

        // postUrl sends the token in the request body, so it does not appear in the URL.
        webView.postUrl(url, post.toByteArray())

        requireView().findViewById<TextView>(R.id.chat_fragment_title_text).text = chatRoom?.title
        // The description line appears only for channels that have a description; otherwise the
        // layout's own visibility stays.
        if (chatRoom?.owner_entity_type == "Channel" && chatRoom?.description != null) {
            requireView().findViewById<TextView>(R.id.chat_fragment_description_text).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.chat_fragment_description_text).text =
                chatRoom?.description
        }
    }

    /**
     * Hands activity results on to the web view so it can finish requests it started, such as
     * picking a file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requireView().findViewById<AdvancedWebView>(R.id.chat_fragment_webview)
            .onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Generic dialog with a title and a body text, both given as string resources.
     */
    fun showDialog(strTitle: Int, strContent: Int) {
        val view =
            layoutInflater.inflate(R.layout.dialog_text_report, null)
        view.findViewById<TextView>(R.id.contentDialog).text =
            resources.getString(strContent)

        AlertDialog.Builder(requireContext())
            .setTitle(strTitle)
            .setView(view)
            .setPositiveButton(resources.getString(R.string.member_ok)) { d, _ -> d.dismiss()}
            .show()
    }

    /**
     * Builds the view model with a callback that opens the activity's no-connection dialog, then
     * registers observers tied to the view's lifecycle so they stop when the view is destroyed.
     */
    override fun observeViewModel() {
        context?.let {
            viewModel = ChatViewModel(object : EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }
            }, requireContext())
        }
        // NO_PERMISSION shows an error dialog, OK leaves the chat, and any other value is treated
        // as a connection problem.
        viewModel.isDeleted().observe(viewLifecycleOwner){ it ->
            if(it==Utils.NO_PERMISSION){
                showDialog(R.string.common_error, R.string.no_permission)
            } else if(it==Utils.OK){
                (activity as? MainActivity)?.goBackFragment()
            }else{
                (activity as? MainActivity)?.noConnectionDialog()}
            }

        // A successful block closes the chat; a failure is shown as a connection problem.
        viewModel.isBlocked().observe(viewLifecycleOwner){isBlocked ->
            if (isBlocked){
                (activity as? MainActivity)?.goBackFragment()
            }else{
                (activity as? MainActivity)?.noConnectionDialog()}
            }

        // A successful report shows a confirmation; a failure is shown as a connection problem.
        viewModel.isReported().observe(viewLifecycleOwner){isReported ->
            if (isReported){
                showDialog(R.string.user_report_send, R.string.user_report_send_info)
            }else{
                (activity as? MainActivity)?.noConnectionDialog()}
            }


        // Answer to searchUser for direct chats; the peer's muted flag becomes mIsMuted and the
        // silence icon is set to match.
        viewModel.user.observe(viewLifecycleOwner) { userVO ->
            mIsMuted = userVO.muted
            if (mIsMuted == true) {
                requireView().findViewById<ImageView>(R.id.icon_silence_chat).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.icon_silence_chat).visibility = View.GONE
            }
        }
    }

    /**
     * Steps of the record dialog; each takes the views it changes, so the fragment keeps no
     * references to that dialog.
     */
    interface VoiceListener {
        fun onRecordAudio(state: ImageView, buttonClose: Button, buttonSend: Button, textView: TextView)
        fun onStopRecordAudio(params: ConstraintLayout.LayoutParams, state: ImageView, buttonClose: Button, buttonSend: Button, textView: TextView)
        fun onPlayAudio(state: ImageView, textView: TextView)
        fun onStopAudio(state: ImageView, textView: TextView, listener: VoiceListener)
    }

    /**
     * Deletes any previous recording and starts a new one in a fresh temp file. MediaRecorder
     * requires this order: source, then format, then encoder, then output file, then prepare and
     * start. On failure the recorder is released through stopRecordAudio and false is returned.
     */
    private fun recordAudio(applicationContext: Context): Boolean {
        outputFile?.delete()
        outputFile = File.createTempFile("audio", ".m4a", applicationContext.cacheDir)
        audio = MediaRecorder()
        audio?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            outputFile?.let { setOutputFile(it.absolutePath) }
        }
        try {
            audio?.prepare()
            audio?.start()
            return true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        stopRecordAudio()
        return false
    }

    private fun sendAudio() {
        // The buffer is sized to the file's length, so the whole recording is read in one array
        // and then base64-encoded.
        val bytes = outputFile?.length()?.toInt()?.let { ByteArray(it) }
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(outputFile)
            fis.read(bytes)
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The upload embeds the audio as a data URL, e.g. "data:audio/mp4;base64,AAAA...", named
        // "voice-message" with type audio/mp4.
        voiceMessageB64 = Base64.encodeToString(bytes, Base64.DEFAULT)

        sendFile(
            chatRoom?.id.toString(),
            FileRequest(
                "audio",
                Attachment(
                    "voice-message",
                    "data:audio/mp4;base64,$voiceMessageB64", "audio/mp4"
                ), null, ""
            )
        )
    }

    /**
     * Does nothing when no recorder exists, so dismiss, onPause and onDestroy can all call it.
     * stop() throws when nothing valid was recorded, for example right after start, so it is
     * caught and the recorder is still reset and released.
     */
    fun stopRecordAudio() {
        audio?.apply {
            try {
                stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            reset()
            release()
        }
        audio = null
    }

    /**
     * Plays the current temp file from a new player; when playback ends, the listener puts the
     * dialog back into its play state.
     */
    fun playAudio(state: ImageView, textView: TextView, listener: VoiceListener) {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer?.setDataSource(outputFile?.absolutePath)
            mediaPlayer?.prepare()
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener {
                listener.onStopAudio(state, textView, listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops, releases and clears the player; when none exists it does nothing.
     */
    fun stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * Without a network connection it only shows the no-connection dialog. Otherwise the send call
     * is queued, and a non-2xx response is turned into an HttpException and passed to onFailure,
     * so both cases show the same error message.
     */
    fun sendFile(chatroomId: String, file: FileRequest) {
        if (!Utils.isNetworkConnected(UserCase(requireContext()).context)) {
            (activity as MainActivity).noConnectionDialog()
        } else {
            val serviceMessages = UserCase(requireContext()).send(chatroomId, file)
            serviceMessages.enqueue(object : Callback<ChatMessageVO> {
                override fun onFailure(call: Call<ChatMessageVO>, t: Throwable) {
                    (activity as? BasicActivity)?.run { showError(getString(R.string.some_error)) }
                }
                override fun onResponse(call: Call<ChatMessageVO>, response: Response<ChatMessageVO>) {
                    if (!response.isSuccessful) onFailure(call, HttpException(response))
                }
            })
        }
    }
    /**
     * Checked every time the mic is tapped, so a permission granted later in settings takes effect
     * without reopening the chat.
     */
    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Recording is ended and the preview is stopped when the fragment leaves the foreground; the
     * player itself is released later by stopAudio.
     */
    override fun onPause() {
        stopRecordAudio()
        mediaPlayer?.stop()
        super.onPause()
    }

    /**
     * Final cleanup: releases the recorder and player and deletes the temp recording from the
     * cache dir.
     */
    override fun onDestroy() {
        stopRecordAudio()
        stopAudio()
        outputFile?.delete()
        super.onDestroy()
    }
}
