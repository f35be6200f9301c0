/*
 * Runs one group chat room screen. The chat itself is a web page that the fragment loads into an
 * AdvancedWebView by POSTing the locale, font size and the stored token. Around it the fragment
 * keeps a native header (title, member count, avatar, mute icon, unread-channel badge) and fills
 * it from the room passed as a serialized argument and later from GroupChatViewModel's room and
 * channel LiveData. A mic dialog records a voice note to a temporary m4a file, lets the user play
 * it back and sends it as a base64 data URI through UserCase.send. Every lifecycle callback from
 * onResume on uses viewModel, so observeViewModel must have created it first.
 */
package com.renrovio.evterel.view.feature.group

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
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
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.MainActivity.channelMsgsListener
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.VideoFullscreenBinding
import com.renrovio.evterel.models.Attachment
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.ChatMessageVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.EntityMuteRequest
import com.renrovio.evterel.models.FileRequest
import com.renrovio.evterel.models.GroupVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.JSInterface
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.utils.Utils.isNetworkConnected
import com.renrovio.evterel.view.feature.channels.channelslist.ChannelsListFragment
import com.renrovio.evterel.view.feature.group.moreoptions.MoreOptionsFragment

import de.hdodenhof.circleimageview.CircleImageView

import im.delight.android.webview.AdvancedWebView

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

@Suppress("NAME_SHADOWING")
class GroupChat : BasicFragment() {

    /**
     * Created only in observeViewModel, and only when a context is available; onResume, the mute
     * handlers and getChannels all assume it is set.
     */
    private lateinit var viewModel: GroupChatViewModel
    /**
     * Read from the arguments in onAttach and later swapped for the matching entry from
     * chatRoomData, so setTitle shows the latest values; while it is null, getChannels and the
     * navigation handlers return early.
     */
    var chatRoom: ChatRoomVO? = null
    /**
     * Non-null only between a successful recordAudio and the next stopRecordAudio, which sets it
     * back to null so repeated stops do nothing.
     */
    private var audio: MediaRecorder? = null
    /**
     * Holds one recording at a time: recordAudio deletes the previous file before creating a new
     * one, and onDestroy deletes the last one.
     */
    private var outputFile: File? = null
    var voiceMessageB64 = ""
    /**
     * Created fresh by each playAudio call and released by stopAudio; onPause only stops it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Replaced on every channels emission and handed to ChannelsListFragment when the channel
     * button is tapped.
     */
    var listChannels = ArrayList<ChannelVO>()
    var goToMoreOptions = false
    /**
     * Set directly on the instance by newInstance rather than through the arguments; when it is
     * null, goToChannels passes null to addFragment.
     */
    var listenerChannels: channelMsgsListener? = null
    /**
     * Stays false until the first channels emission arrives, so taps on the channel button before
     * then open nothing.
     */
    var channelsLoaded = false;

    /**
     * False on the first resume, so the room list is only reloaded on later resumes; getChannels
     * runs on every resume.
     */
    var onResume = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing or non-ChatRoomVO "chatRoom" argument leaves chatRoom null because of the as?
        // cast.
        arguments?.run {
            val param1 = getSerializable("chatRoom")
            param1.let {
                if (param1 != null) {
                    chatRoom = param1 as? ChatRoomVO
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; views are wired later in init through requireView().
        return inflater.inflate(R.layout.group_chat_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Replaces the chat page with a blank one so the page's scripts and media do not keep
        // running after the view is torn down.
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).loadUrl("about:blank")
    }

    companion object {
        /**
         * The room travels in the arguments Bundle, which is why ChatRoomVO must be Serializable;
         * the listener is assigned to the field directly.
         */
        fun newInstance(chatRoom: ChatRoomVO, listener: channelMsgsListener) =
            GroupChat().apply {
                arguments = Bundle().apply {
                    putSerializable("chatRoom", chatRoom)
                }
                this.listenerChannels = listener
            }

    }

    override fun onResume() {
        super.onResume()
        if (onResume)
            viewModel.chat_rooms()
        // Runs on every resume so the unread badge reflects channels read in other screens.
        getChannels()

        onResume = true
    }

    override fun init() {
        setEvents()
        setWebView()
        setTitle()
    }

    /**
     * Only the group id from the built GroupVO is used; the channel list comes back through
     * viewModel.channels, whose observer updates listChannels and the badge.
     */
    private fun getChannels() {
        if (chatRoom == null)
            return
        var group = GroupVO(
            chatRoom!!.owner_entity_id,
            chatRoom!!.title,
            if (chatRoom!!.description != null) chatRoom!!.description!! else "",
            chatRoom!!.chat_room_avatar_url,
            chatRoom!!.id,
            chatRoom!!.members
        )
        viewModel.channels(group.id.toString())
    }

    /**
     * Shows the badge if any channel has unread messages, stopping at the first one. For unread
     * counts [0, 3, 0] the loop breaks at the second channel and the badge is VISIBLE; an empty
     * list leaves it GONE.
     */
    private fun showBadge(channels: ArrayList<ChannelVO>) {
        var showBadge = false
        for(channel in channels) {
            if(channel.unread_msgs > 0) {
                showBadge = true
                break
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.unread_messages)?.visibility =
            if (showBadge) View.VISIBLE else View.GONE
    }

    @SuppressLint("StringFormatInvalid")
    private fun setTitle() {
        requireView().findViewById<TextView>(R.id.group_chat_title_group)?.text = chatRoom?.title

        requireView().findViewById<TextView>(R.id.group_chat_num_members_group)?.text =
            "${chatRoom?.members_count} ${resources.getString(R.string.chat_members)}"
        if (chatRoom?.chat_room_avatar_url?.isNotEmpty() == true) {
            val imageUrl = chatRoom?.chat_room_avatar_url
            val imageView = requireView().findViewById<CircleImageView>(R.id.group_chat_group_img)
            Utils.getImageFromUrl(this, imageUrl, imageView)
        }
    }

    /**
     * At construction chatRoom is still null, so this starts as null; setEvents copies the room's
     * muted flag and muteUnmutelistener overwrites it with each server result.
     */
    var mIsMuted: Boolean? = chatRoom?.muted
    /**
     * Wires the back, mic, options and channel buttons and sets the initial mute icon; because of
     * the !! on chatRoom below, this needs a room from the arguments.
     */
    private fun setEvents() {
        requireView().findViewById<ImageView>(R.id.group_fragment_btn_back)?.setOnClickListener {
            // Blanks the page before popping the fragment, the same as onDestroyView, so audio
            // from the page stops right away.
            requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).loadUrl("about:blank")
            (activity as? MainActivity)?.goBackFragment()
        }
        // Drives a small state machine on the dialog's single state ImageView: each step swaps its
        // icon, label and click handler for the next step. A tap on the idle icon records, the
        // next tap stops recording and shows send, and after that taps alternate between playing
        // and stopping, with playback completion also returning to the stopped state.
        val voiceListener: VoiceListener = object : VoiceListener {
            override fun onRecordAudio(
                state: ImageView,
                buttonClose: Button,
                buttonSend: Button,
                textView: TextView
            ) {
                state.setImageResource(R.drawable.stop)
                textView.text = getString(R.string.text_recording_audio)
                state.setOnClickListener { }
                state.setOnClickListener {
                    stopRecordAudio()
                    onStopRecordAudio(
                        buttonClose.layoutParams as LayoutParams,
                        state,
                        buttonClose,
                        buttonSend,
                        textView
                    )
                }
            }

            override fun onStopRecordAudio(
                params: LayoutParams,
                state: ImageView,
                buttonClose: Button,
                buttonSend: Button,
                textView: TextView
            ) {
                state.setImageResource(R.drawable.play)
                textView.text = getString(R.string.text_play_audio)
                buttonSend.visibility = View.VISIBLE
                state.setOnClickListener { }
                state.setOnClickListener {
                    // playAudio gets this listener so the player's completion callback can call
                    // onStopAudio and restore the play icon.
                    playAudio(state, textView, this)
                    onPlayAudio(state, textView)
                }
            }

            override fun onPlayAudio(state: ImageView, textView: TextView) {
                state.setImageResource(R.drawable.stop)
                textView.text = getString(R.string.text_playing_audio)
                state.setOnClickListener { }
                state.setOnClickListener {
                    stopAudio()
                    onStopAudio(state, textView, this)
                }
            }

            override fun onStopAudio(state: ImageView, textView: TextView, listener: VoiceListener) {
                state.setImageResource(R.drawable.play)
                textView.text = getString(R.string.text_play_audio)
                state.setOnClickListener { }
                state.setOnClickListener {
                    playAudio(state, textView, listener)
                    onPlayAudio(state, textView)
                }
            }
        }

        mIsMuted = chatRoom!!.muted
        // Clears the unread count only on the local copy; nothing is sent to the server here.
        chatRoom?.unread_msgs = 0

        // Opens the recording dialog only when RECORD_AUDIO is already granted; this screen never
        // requests the permission at runtime.
        requireView().findViewById<ImageView?>(R.id.mic_group)?.setOnClickListener {
            if (hasAudioPermission()) {
                val inflater = LayoutInflater.from(requireContext())
                val bindingMessageVoice: View =
                    inflater.inflate(R.layout.dialog_record_audio, null)
                val buttonClose = bindingMessageVoice.findViewById<Button>(R.id.close)
                val buttonSend = bindingMessageVoice.findViewById<Button>(R.id.send)

                val state = bindingMessageVoice.findViewById<ImageView>(R.id.audio_image)
                val textView = bindingMessageVoice.findViewById<TextView>(R.id.state_audio)
                val alertDialog =
                    context?.let { it1 -> AlertDialog.Builder(it1).setView(bindingMessageVoice) }
                        ?.create()
                alertDialog?.window?.decorView?.setBackgroundResource(

                    R.drawable.dialog_style
                )
                alertDialog?.show()

                buttonClose.setOnClickListener {
                    alertDialog?.dismiss()
                }

                // recordAudio returns false when the recorder fails to prepare or start, leaving
                // the dialog in its idle state so the user can tap again.
                state.setOnClickListener {
                    if (recordAudio(requireContext()))
                        voiceListener.onRecordAudio(state, buttonClose, buttonSend, textView)
                }

                // The send button only becomes visible in onStopRecordAudio, after the recorder
                // has been stopped and the file written.
                buttonSend.setOnClickListener {
                    alertDialog?.dismiss()
                    sendAudio()
                }

                // Stops any recording or playback however the dialog closes, whether by close,
                // send or tapping outside.
                alertDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                    stopRecordAudio()
                    stopAudio()
                })
            } else {
                // Without the permission, the positive button opens this app's system settings
                // page so the user can grant the microphone there.
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.permission_microphone))
                    .setPositiveButton(R.string.member_ok) { di, _ ->
                        di.dismiss()
                        startActivity(
                            Intent(Intent.ACTION_VIEW)
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", requireContext().packageName, null))
                        )
                    }
                    .setNegativeButton(R.string.common_cancel) { di, _ ->
                        di.dismiss()
                    }
                    .setCancelable(false)
                    .show();
            }

        }
        if (mIsMuted == true) {
            requireView().findViewById<ImageView?>(R.id.icon_silence_group)?.visibility =
                View.VISIBLE
        } else requireView().findViewById<ImageView?>(R.id.icon_silence_group)?.visibility =
            View.GONE

        // The option buttons are looked up after show() because the dialog installs its content
        // view only then; the !! calls rely on dialog_group_options having these ids.
        requireView().findViewById<ImageView?>(R.id.group_chat_more_options)?.setOnClickListener {
            val alertDialog = AlertDialog.Builder(requireContext(), R.style.TransparentAlertDialogStyle).create()

            val inflater = LayoutInflater.from(requireContext())
            val dialogView = inflater.inflate(R.layout.dialog_group_options, null)
            alertDialog.setView(dialogView)

            alertDialog.show()

            // The label offers the opposite of the current state: unmute when muted, silence
            // otherwise.
            alertDialog.findViewById<AppCompatButton>(R.id.silentGroupButton)!!.text = getString(if(mIsMuted == true) R.string.unmute_notifications else R.string.silent_notifications)

            alertDialog.findViewById<AppCompatButton>(R.id.viewMembersButton)!!.setOnClickListener {
                goToMoreOptions = true
                if(chatRoom == null)
                    return@setOnClickListener

                var group = GroupVO(
                    chatRoom!!.owner_entity_id,
                    chatRoom!!.title,
                    if (chatRoom!!.description != null) chatRoom!!.description!! else "",
                    chatRoom!!.chat_room_avatar_url,
                    chatRoom!!.id,
                    chatRoom!!.members
                )

                goToGroupDetail(group)
                alertDialog.dismiss();
            }

            // The request result arrives in muteUnmutelistener, which updates mIsMuted and the
            // icon; the entity type sent is "ChatRoom" with the room id as a string.
            alertDialog.findViewById<AppCompatButton>(R.id.silentGroupButton)!!.setOnClickListener {
                if(mIsMuted == true) {
                    viewModel.unmuteChatroom("ChatRoom", chatRoom?.id.toString(), muteUnmutelistener)
                } else {
                    viewModel.muteChatroom(EntityMuteRequest("ChatRoom", chatRoom?.id.toString()), muteUnmutelistener)
                }
                alertDialog.dismiss();
            }

            alertDialog.findViewById<AppCompatButton>(R.id.cancelButton)!!.setOnClickListener {
                alertDialog.dismiss();
            }
        }

        // Resets the local unread count and opens the channel list, but only after channels have
        // loaded at least once.
        requireView().findViewById<ConstraintLayout?>(R.id.constraintButtonChannel)?.setOnClickListener {
            goToMoreOptions = false
            chatRoom?.unread_msgs = 0
            if(chatRoom == null)
                return@setOnClickListener

            var group = GroupVO(
                chatRoom!!.owner_entity_id,
                chatRoom!!.title,
                if (chatRoom!!.description != null) chatRoom!!.description!! else "",
                chatRoom!!.chat_room_avatar_url,
                chatRoom!!.id,
                chatRoom!!.members
            )

            if(channelsLoaded)
                goToChannels(group)
        }
    }
    /**
     * Applies a server-confirmed mute state to mIsMuted and the silence icon and hides the loading
     * indicator; failures leave the state unchanged.
     */
    val muteUnmutelistener: GroupChatViewModel.MuteUnmuteListener = object : GroupChatViewModel.MuteUnmuteListener {
        override fun onResponse(isMuted: Boolean) {
            mIsMuted = isMuted
            if (mIsMuted == true) {
                requireView().findViewById<ImageView?>(R.id.icon_silence_group)?.visibility = View.VISIBLE
            } else requireView().findViewById<ImageView?>(R.id.icon_silence_group)?.visibility = View.GONE
            setLoading(View.GONE)
        }

        override fun onFailure() {
        }
    }

    /**
     * Configures the web view, installs the chrome and page clients and the JS bridge, then POSTs
     * to the chat page for this room.
     */
    private fun setWebView() {

        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.javaScriptEnabled = true

        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.loadWithOverviewMode = true
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.useWideViewPort = true

        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.allowFileAccess = true
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.domStorageEnabled = true
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.cacheMode = WebSettings.LOAD_DEFAULT
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).mixedContentAllowed = true;

        // Remote debugging of the page is turned on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0);

        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).webChromeClient = object : WebChromeClient() {
            private var mCustomView: View? = null
            private var mCustomViewCallback: CustomViewCallback? = null
            private var mOriginalSystemUiVisibility = 0

            // Grants only audio capture, and only when the requesting origin has the same scheme
            // and host as the chat app's base URL; every other origin is denied. For example, the
            // same host over plain http fails the scheme check.
            override fun onPermissionRequest(request: PermissionRequest) {
                val appUri = Uri.parse("https://app.chatservice.example/")
                val origin = request.origin
                if (origin != null && origin.scheme == appUri.scheme && origin.host == appUri.host) {
                    request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                } else {
                    request.deny()
                }
            }
            // The web chat reports the microphone state through console messages
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val msg = consoleMessage?.message()
                if (msg != null) {
                    // Matching is case-sensitive: a message containing "Microphone" and "Off"
                    // hides the native mic button, and any other message containing "Microphone"
                    // shows it.
                    if(msg.contains("Microphone")) {
                        if(msg.contains("Off")) {
                            requireView().findViewById<ImageView?>(R.id.mic_group)?.visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView?>(R.id.mic_group)?.visibility = View.VISIBLE
                        }
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }
            // Removes the fullscreen overlay from the activity's decor view, restores the saved
            // system UI flags and tells the page that fullscreen has ended.
            override fun onHideCustomView() {
                (activity?.window?.decorView as FrameLayout).removeView(mCustomView)
                mCustomView = null
                (activity?.window?.decorView as FrameLayout).systemUiVisibility =
                        mOriginalSystemUiVisibility
                mCustomViewCallback?.onCustomViewHidden()
                mCustomViewCallback = null
            }

            // A second request while an overlay is already showing closes the current one instead
            // of stacking another.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (mCustomView != null) {
                    onHideCustomView()
                    return
                }
                val binding = DataBindingUtil.inflate<VideoFullscreenBinding>(
                        layoutInflater,
                        R.layout.video_fullscreen,
                        null, false)

                binding.close.setOnClickListener { onHideCustomView() }
                binding.root.setOnClickListener { onHideCustomView() }
                binding.frameContainer.addView(view)

                mCustomView = binding.root
                // Saved before it is changed below so onHideCustomView can restore it.
                mOriginalSystemUiVisibility = (activity?.window?.decorView as FrameLayout).systemUiVisibility

                mCustomViewCallback = callback
                (activity?.window?.decorView as FrameLayout).addView(mCustomView)

                (activity?.window?.decorView as FrameLayout).systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
        }

        // Lets the page start audio or video without a user tap.
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).settings.setMediaPlaybackRequiresUserGesture(false);

        // Hands every download URL to an external app instead of saving it in place.
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        // Handles load errors and decides where each navigated link opens.
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).webViewClient = object : WebViewClient() {

            @SuppressLint("RestrictedApi")
            override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
            ) {
                // Reacts only when the device is offline: it hides the web view and shows the
                // no-connection dialog. Other load errors leave the page as it is.
                if (!isNetworkConnected(requireContext())) {
                    view.visibility = View.GONE
                    (activity as BasicActivity).noConnectionDialog(false)
                }
            }

            // Older callback signature, with the same offline handling for Android versions that
            // still call it.
            override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
            ) {
                if (!isNetworkConnected(requireContext())) {
                    view?.visibility = View.GONE
                    (activity as BasicActivity).noConnectionDialog(false)
                }
            }
            // Routing is checked in order: URLs ending in "disposition=attachment" open externally
            // even on the chat host, chat-host URLs load in this view, and everything else goes to
            // an external app. Returning true means the web view never navigates by itself.
            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
            ): Boolean {
                if(request.url.toString().endsWith("disposition=attachment")){
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(request.url.toString())
                        )
                    )
                } else if (request.url.toString().startsWith("https://app.chatservice.example/")) {
                    view.loadUrl(request.url.toString())
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString())))
                }
                return true
            }

            // Legacy string overload with the same routing as the request-based version.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.endsWith("disposition=attachment")) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } else if (url.startsWith("https://app.chatservice.example/")) {
                    view.loadUrl(url)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                return true
            }
        }
        // Exposes JSInterface to page scripts under the name "mobile"; the cast requires the host
        // activity to be MainActivity.
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).addJavascriptInterface(JSInterface(activity as MainActivity), "mobile")
        // Replaces the "$1" placeholder in openChatURL with the room id, so a null room produces
        // the text "null" in the path.
        val url = openChatURL.replace(
                "\$1",
                "${chatRoom?.id}"
        )
        // Falls back to "en" when no language is stored.
        val urlFormatted = "https://app.chatservice.example/$url?locale=${AppPreferences(requireContext()).lang.ifEmpty { "en" }}"
        // Form body for the POST. Only the token is URL-encoded; the font size is inserted as it
        // is.
        val data = "fontsize=${AppPreferences(requireContext()).fontSize}&token=${URLEncoder.encode(AppPreferences(requireContext()).token, "UTF-8")}"
        // postUrl sends the data as a POST body, so the token is not part of the URL.
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).postUrl(urlFormatted, data.toByteArray())
    }

    /**
     * Forwards activity results to AdvancedWebView so it can finish requests it started from the
     * page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        requireView().findViewById<AdvancedWebView>(R.id.group_fragment_webview).onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * When chatRoom is null the let yields null, and addFragment receives null.
     */
    private fun goToGroupDetail(group: GroupVO) {
        (getActivity() as? MainActivity)?.addFragment(
                chatRoom?.let {
                    MoreOptionsFragment.newInstance(
                            it,
                            group
                    )
                }
        )
    }

    private fun goToChannels(group: GroupVO) {
        (getActivity() as? MainActivity)?.addFragment(
            listenerChannels?.let {
                ChannelsListFragment.newInstance(
                    group,
                    listChannels,
                    it
                )
            }
        )
    }

    /**
     * Deletes the previous recording, creates a new temporary .m4a in the cache directory and
     * configures the recorder. The source, format, encoder and output file must be set in this
     * order before prepare(). MPEG-4 with AAC matches the audio/mp4 type that sendAudio declares.
     */
    private fun recordAudio(context: Context): Boolean {

        outputFile?.delete()
        outputFile = File.createTempFile("audio", ".m4a", context.cacheDir)

        audio = MediaRecorder()
        audio!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        audio!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        audio!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        outputFile?.let { audio!!.setOutputFile(it.absolutePath) }

        try {
            audio!!.prepare()
            audio!!.start()
            return true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // After a failed prepare or start, releases the recorder so the next attempt starts from a
        // fresh instance.
        stopRecordAudio()
        return false
    }

    /**
     * Reads the whole recording into a byte array sized from the file length and wraps it as a
     * base64 data URI. For example, a 3000-byte file becomes about 4000 base64 characters.
     */
    private fun sendAudio() {
        val audioData = outputFile?.let { ByteArray(it.length().toInt()) }
        try {
            val inputStream: InputStream = FileInputStream(outputFile)
            inputStream.read(audioData)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        voiceMessageB64 = Base64.encodeToString(audioData, Base64.DEFAULT)

        sendFile(chatRoom?.id.toString(), FileRequest(
            "audio",
            Attachment("voice-message", "data:audio/mp4;base64,$voiceMessageB64", "audio/mp4"),
            null, "")
        )
    }

    /**
     * Called from the dialog's dismiss listener, onPause and onDestroy as well as the stop tap, so
     * it has to cope with no active recorder. stop() can throw, for instance when almost nothing
     * was recorded; catching that still lets reset and release run.
     */
    fun stopRecordAudio() {
        if (audio != null) {
            try {
                audio!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            audio!!.reset()
            audio!!.release()
        }
        audio = null
    }

    /**
     * Releases any earlier player and plays the current recording from the start. The completion
     * listener flips the UI back to the play state through the listener, and any setup error is
     * only logged.
     */
    fun playAudio(state: ImageView, textView: TextView, listener: VoiceListener) {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()

        try {
            mediaPlayer!!.setDataSource(outputFile!!.absolutePath)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            mediaPlayer?.setOnCompletionListener {
                listener.onStopAudio(state, textView, listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops and releases the player and clears the field, so a later playAudio or stopAudio starts
     * from scratch.
     */
    fun stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Checks the network first and shows the no-connection dialog when offline. The request is
     * asynchronous, and non-2xx responses are routed into onFailure as an HttpException so both
     * cases show the same error.
     */
    fun sendFile(chatroomId: String, file: FileRequest) {
        if (!isNetworkConnected(UserCase(requireContext()).context)) {
            (activity as MainActivity).noConnectionDialog()
            return
        }
        val useCase = UserCase(requireContext())
        useCase.send(chatroomId, file).enqueue(object : Callback<ChatMessageVO> {
            override fun onResponse(call: Call<ChatMessageVO>, response: Response<ChatMessageVO>) {
                if (!response.isSuccessful) onFailure(call, HttpException(response))
            }
            override fun onFailure(call: Call<ChatMessageVO>, t: Throwable) {
                (activity as? BasicActivity)?.run { showError(getString(R.string.some_error)) }
            }

        })
    }

    /**
     * Builds the view model with a no-internet callback, then observes room and channel data for
     * the view's lifetime.
     */
    override fun observeViewModel() {
        context?.let {
            viewModel = GroupChatViewModel(object : EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }

            }, it)
        }
        // Replaces chatRoom with the first entry that has the same id and refreshes the header;
        // rooms with other ids are ignored.
        viewModel.chatRoomData.observe(viewLifecycleOwner) { it ->
            for (i in it.indices) {
                if(chatRoom != null && it[i].id == chatRoom?.id) {
                    chatRoom = it[i]
                    setTitle()
                    break
                }
            }
        }

        // Marks channels as loaded, which enables the channel button, and recomputes the badge.
        viewModel.channels.observe(viewLifecycleOwner) { it ->
            listChannels = it.channels
            channelsLoaded = true
            showBadge(listChannels)
        }
    }

    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stops any recording and playback when the screen leaves the foreground; the player is
     * stopped but not released here.
     */
    override fun onPause() {
        stopRecordAudio()
        mediaPlayer?.stop()
        super.onPause()
    }

    /**
     * Final cleanup: releases the recorder and player and deletes the last recording from the
     * cache.
     */
    override fun onDestroy() {
        stopRecordAudio()
        stopAudio()
        outputFile?.delete()
        super.onDestroy()
    }

    /**
     * Steps of the voice dialog's state machine; each implementation replaces the state view's
     * click handler with the next step.
     */
    interface VoiceListener {
        fun onRecordAudio(
            state: ImageView,
            buttonClose: Button,
            buttonSend: Button,
            textView: TextView
        )

        fun onStopRecordAudio(
            params: LayoutParams,
            state: ImageView,
            buttonClose: Button,
            buttonSend: Button,
            textView: TextView
        )

        fun onPlayAudio(state: ImageView, textView: TextView)
        fun onStopAudio(state: ImageView, textView: TextView, listener: VoiceListener)
    }
}
