/*
 * Hosts a four-tab bottom bar and swaps one screen at a time into main_frame_layout. On launch, a
 * "notifdata" extra routes either to a chat room or to a contact-request dialog; without it, init
 * builds the tabs straight away. init stores the channel list as JSON, shows Home, asks for audio
 * permissions and wires the tab clicks. The channels badge is set from two sides:
 * listener.showBadge reads the stored JSON, and a broadcast receiver reacts to a notification
 * action. currFragment, from BasicActivity, is kept current by addFragment and a back-stack
 * listener, and drives Back handling and the forwarding of activity results.
 */
package com.renrovio.evterel

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.threetenabp.AndroidThreeTen
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.ChannelDataVO
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.ChatRoomResponse
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.PushMessage
import com.renrovio.evterel.view.feature.channels.ChannelsFragment
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.group.GroupChat
import com.renrovio.evterel.view.feature.home.Home
import com.renrovio.evterel.view.feature.messages.MessagesFragment
import com.renrovio.evterel.view.feature.profile.ProfileFragment
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.ArrayList

class MainActivity : BasicActivity() {

    /**
     * Handed to Home, ChannelsFragment and both chat screens. In this class, listener is its only
     * implementation.
     */
    interface channelMsgsListener {
        fun showBadge()
    }

    /**
     * Each value picks one icon pair and one fragment in the mTabSelected setter.
     */
    enum class TABBAR {
        HOME, CHANNELS, MESSAGES, PROFILE
    }

    val listener = object : channelMsgsListener {
        override fun showBadge() {
            // Reads the list that channels() stored as JSON. The TypeToken keeps the generic
            // element type, so the items come back as ChannelVO.
            val channelsList = Gson().fromJson<ArrayList<ChannelVO>>(
                AppPreferences(this@MainActivity).channels,
                object : TypeToken<ArrayList<ChannelVO>>() {}.type
            )

            // A channel counts only when it has unread messages and the user is subscribed. For
            // example, unread_msgs 3 with user_subscribed false does not count.
            var channelsNotRead = channelsList
                .filter { it.unread_msgs > 0 && it.user_subscribed }

            // The badge shows when at least one channel passes the filter and hides otherwise, so
            // this call can both set and clear it.
            findViewById<ImageView>(R.id.badge_channels)
                .isVisible = channelsNotRead.isNotEmpty()
        }

    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it lives as long as the
     * activity.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.action == "com.example.ACTION_NOTIFICATION_SHOWN") {
                    val typeNotification = it.getStringExtra("type_notification")
                    // A missing extra hides the badge and "Channel" shows it. Any other value,
                    // such as "Chat", leaves the badge as it was.
                    if (typeNotification==null){
                        findViewById<ImageView>(R.id.badge_channels)
                            .isVisible= false
                    }else{
                        if (typeNotification=="Channel"){
                            findViewById<ImageView>(R.id.badge_channels)
                                .isVisible= true
                        }
                    }
                }
            }
        }
    }


    // On denial, offer to open the app settings, at most twice
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ActivityResultCallback {
            // The dialog appears only when the permission is denied and the stored count is 0 or
            // 1. Once the count reaches 2, a denial does nothing.
            if (!it && AppPreferences(this).permissionRequestCount < 2) {
                // The count goes up before the dialog shows, so the third denial is silent
                // whichever button the user picks.
                AppPreferences(this).permissionRequestCount++
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.permission_microphone))
                    .setPositiveButton(R.string.member_ok) { dialog, _ ->
                        dialog?.dismiss()

                        // Opens the system app-details page for this package. setAction replaces
                        // the VIEW action given to the constructor.
                        startActivity(
                            Intent("android.intent.action.VIEW")
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(
                                    Uri.fromParts("package", this.packageName, null)
                                )
                        )
                    }
                    .setNegativeButton(R.string.common_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setCancelable(false)
                    .show()
            }
        })

    /**
     * Backing store for mTabSelected. Its default of HOME matches the Home screen that init adds
     * directly.
     */
    private var _mTabSelected = TABBAR.HOME
    /**
     * Only the setter has side effects: it clears the back stack, updates all four icons and
     * replaces the screen. Setting the tab that is already selected still builds a new fragment.
     */
    var mTabSelected: TABBAR
        set(value) {
            // Stored first, because the icon and fragment choices below read the getter.
            _mTabSelected = value
            supportFragmentManager.run {
                // The count is read once, and each popBackStack call queues one pop. The pops are
                // queued ahead of the commit in addFragment, so every entry present now is gone
                // before the tab screen lands.
                repeat(backStackEntryCount) {
                    popBackStack()
                }
            }

            findViewById<ImageView>(R.id.tabbar_home_img)
                .setImageResource(if (mTabSelected == TABBAR.HOME) R.drawable.homeselected else R.drawable.home)

            findViewById<ImageView>(R.id.tabbar_channels_img)
                .setImageResource(if (mTabSelected == TABBAR.CHANNELS) R.drawable.hastagselected else R.drawable.hastag)

            findViewById<ImageView>(R.id.tabbar_messages_img)
                .setImageResource(if (mTabSelected == TABBAR.MESSAGES) R.drawable.chatselected else R.drawable.chat)

            findViewById<ImageView>(R.id.tabbar_profile_img)
                .setImageResource(if (mTabSelected == TABBAR.PROFILE) R.drawable.smileselected else R.drawable.smile)

            // Only Home and ChannelsFragment receive the badge listener.
            val fragment = when (mTabSelected) {
                TABBAR.HOME -> Home(listener)
                TABBAR.CHANNELS -> ChannelsFragment(listener)
                TABBAR.MESSAGES -> MessagesFragment()
                TABBAR.PROFILE -> ProfileFragment()
            }

            // Tab screens are not put on the back stack, so Back on a tab root reaches the
            // zero-entry case in onBackPressed.
            addFragment(fragment, false)
        }
        get() = _mTabSelected

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A popped screen hands currFragment back to the one shown again.
        supportFragmentManager.addOnBackStackChangedListener {
            // The cast gives null when the frame is empty or holds a fragment that is not a
            // BasicFragment.
            currFragment = supportFragmentManager.findFragmentById(R.id.main_frame_layout) as? BasicFragment
        }



        when (intent?.hasExtra("notifdata") == true) {
            true -> {
                // The payload is a JSON string extra, parsed into PushMessage.NotifContent, and
                // the routing below reads notifData.a.
                val notifData = Gson().fromJson(
                    intent?.extras?.getString("notifdata")!!,
                    PushMessage.NotifContent::class.java
                )

                // Sets up userCase from BasicActivity before the requests below use it.
                initUserCase()
                // A nonzero chat_room_id opens that room. Zero means a contact request.
                when (notifData.a.chat_room_id != 0) {
                    true -> {
                        userCase?.getChatRoom(chatRoomId = notifData.a.chat_room_id)
                            ?.enqueue(object : retrofit2.Callback<ChatRoomResponse> {
                                override fun onFailure(
                                    call: Call<ChatRoomResponse>,
                                    t: Throwable
                                ) {
                                    // A network failure still builds the normal tab UI.
                                    init()
                                }

                                override fun onResponse(
                                    call: Call<ChatRoomResponse>,
                                    response: Response<ChatRoomResponse>
                                ) {
                                    val chatRoom = response.body()?.data?.chat_room
                                    if (chatRoom != null) {
                                        // init first puts Home as the root, with no back-stack
                                        // entry. The chat is then added with the one-argument
                                        // addFragment, which uses the back stack, so Back returns
                                        // to Home.
                                        init()
                                        // Only the exact value "Group" opens GroupChat. Any other
                                        // owner type, null included, opens ChatFragment.
                                        when (chatRoom.owner_entity_type == "Group") {
                                            true -> addFragment(
                                                GroupChat.newInstance(
                                                    chatRoom,
                                                    listener
                                                )
                                            )

                                            false -> addFragment(
                                                ChatFragment.newInstance(
                                                    chatRoom,
                                                    listener
                                                )
                                            )
                                        }
                                    } else {
                                        // Runs when the body or chat_room is missing, which covers
                                        // error statuses, since they have no body.
                                        init()
                                    }
                                }
                            })
                    }

                    false -> {
                        // Builds the tabs first, so the dialog opens over Home.
                        init()
                        // When initiator_id is null, Accept and Decline only dismiss the dialog
                        // and send nothing.
                        val id = notifData.a.initiator_id

                        // Three choices: accept and decline each send a request, and ignore just
                        // closes.
                        AlertDialog.Builder(this)
                            .setMessage(
                                String.format(
                                    getString(R.string.dialog_accept_contact_notification),
                                    notifData.a.title?.lowercase()
                                )
                            )
                            .setPositiveButton(getString(R.string.contact_request_accepted)) { dialog, _ ->
                                dialog?.dismiss()
                                id?.let {
                                    userCase?.acceptContactRequest(user_id = it)
                                        ?.enqueue(object : Callback<ResponseBody> {
                                            override fun onResponse(
                                                call: Call<ResponseBody>,
                                                response: Response<ResponseBody>
                                            ) {
                                                // An error status is told as a failure.
                                                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                                                // On OK, init runs again: it refetches channels,
                                                // replaces the screen with Home, re-checks
                                                // permissions and rebinds the tab clicks.
                                                AlertDialog.Builder(this@MainActivity)
                                                    .setMessage(getString(R.string.contact_accepted_ok))
                                                    .setPositiveButton(R.string.member_ok) { dialog, _ ->
                                                        dialog.dismiss()
                                                        init()
                                                    }
                                                    .setCancelable(true)
                                                    .show()
                                            }

                                            // Reached both on network errors and, through the
                                            // check above, on non-2xx statuses. It shows a generic
                                            // error and leaves the current screen as it is.
                                            override fun onFailure(
                                                call: Call<ResponseBody>,
                                                t: Throwable
                                            ) {
                                                AlertDialog.Builder(this@MainActivity)
                                                    .setMessage(getString(R.string.error_unknown))
                                                    .setPositiveButton(R.string.member_ok) { dialog, _ ->
                                                        dialog.dismiss()
                                                    }
                                                    .setCancelable(true)
                                                    .show()
                                            }

                                        })
                                }
                            }
                            .setNegativeButton(getString(R.string.contact_request_decline)) { dialog, _ ->
                                dialog?.dismiss()
                                id?.let {
                                    userCase?.declineContactRequest(user_id = it)
                                        ?.enqueue(object : Callback<ResponseBody> {
                                            override fun onResponse(
                                                call: Call<ResponseBody>,
                                                response: Response<ResponseBody>
                                            ) {
                                                // Same rule as accept: an error status goes to
                                                // onFailure.
                                                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                                                AlertDialog.Builder(this@MainActivity)
                                                    .setMessage(getString(R.string.contact_declined_ok))
                                                    .setPositiveButton(R.string.member_ok) { dialog, _ ->
                                                        dialog.dismiss()
                                                        init()
                                                    }
                                                    .setCancelable(true)
                                                    .show()
                                            }

                                            override fun onFailure(
                                                call: Call<ResponseBody>,
                                                t: Throwable
                                            ) {
                                                AlertDialog.Builder(this@MainActivity)
                                                    .setMessage(getString(R.string.error_unknown))
                                                    .setPositiveButton(R.string.member_ok) { dialog, _ ->
                                                        dialog.dismiss()
                                                    }
                                                    .setCancelable(true)
                                                    .show()
                                            }
                                        })
                                }
                            }
                            .setNeutralButton(getString(R.string.contact_request_ignore)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setCancelable(true)
                            .show()
                    }
                }
            }

            false -> init()
        }

        // This action string has to match the one checked in notificationReceiver, or the badge
        // never reacts.
        val intentFilter = IntentFilter("com.example.ACTION_NOTIFICATION_SHOWN")
        registerReceiver(notificationReceiver, intentFilter)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        unregisterReceiver(notificationReceiver)
    }

    /**
     * channels() is asynchronous, so Home can appear before the fresh channel JSON is stored.
     */
    private fun init() {
        channels()
        addFragment(Home(listener), false)

        // Sets up ThreeTenABP time-zone data. It runs again each time init is called.
        AndroidThreeTen.init(this)

        getPermissions()

        findViewById<ConstraintLayout>(R.id.tabbar_home)
            .setOnClickListener {
                mTabSelected = TABBAR.HOME
            }

        findViewById<ConstraintLayout>(R.id.tabbar_channels)
            .setOnClickListener {
                mTabSelected = TABBAR.CHANNELS
            }

        findViewById<ConstraintLayout>(R.id.tabbar_messages)
            .setOnClickListener {
                mTabSelected = TABBAR.MESSAGES
            }

        findViewById<ConstraintLayout>(R.id.tabbar_profile)
            .setOnClickListener {
                mTabSelected = TABBAR.PROFILE
            }
    }

    /**
     * Each permission is checked separately and requested through the same launcher. The denial
     * dialog shows the microphone text for either one.
     */
    private fun getPermissions() {
        when (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
        ) {
            true -> {}
            false -> permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }

        when (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        ) == PackageManager.PERMISSION_GRANTED
        ) {
            true -> {}
            false -> permissionLauncher.launch(Manifest.permission.MODIFY_AUDIO_SETTINGS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the two chat screens get results forwarded explicitly. super still runs afterward
        // for the default dispatch.
        when (currFragment) {
            is ChatFragment -> (currFragment as ChatFragment).onActivityResult(requestCode, resultCode, data)
            is GroupChat -> (currFragment as GroupChat).onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Always adds a back-stack entry. fragment.tag is set only once a fragment has been added, so
     * a new instance gives the entry no name.
     */
    fun addFragment(fragment: BasicFragment?) {
        fragment ?: return

        // commitAllowingStateLoss lets network callbacks commit even after the state is saved, at
        // the cost of that transaction being dropped on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_frame_layout, fragment)
            .addToBackStack(fragment.tag)
            .commitAllowingStateLoss()

        // Set right away, while the commit runs later, so currFragment names the target before it
        // is on screen.
        currFragment = fragment
    }

    /**
     * Called with false for tab roots and for the Home shown by init.
     */
    fun addFragment(fragment: BasicFragment?, backStack: Boolean) {
        fragment ?: return

        supportFragmentManager.beginTransaction()
            .replace(R.id.main_frame_layout, fragment)
            .apply {
                if (backStack)
                    addToBackStack(fragment.tag)
            }
            .commitAllowingStateLoss()

        currFragment = fragment
    }

    /**
     * Unlike onBackPressed, an empty stack goes straight to the default Back behavior, even when
     * the current screen is not Home.
     */
    fun goBackFragment() {
        when (supportFragmentManager.backStackEntryCount) {
            0 -> super.onBackPressed()
            else -> supportFragmentManager.popBackStack()
        }
    }

    /**
     * Entries present: pop one. At a root, only Home lets the default Back run; any other tab
     * switches to Home. For example, Back on Profile goes to Home, and Back again reaches the
     * default.
     */
    override fun onBackPressed() {
        when (supportFragmentManager.backStackEntryCount) {
            0 -> {
                when (currFragment) {
                    is Home -> super.onBackPressed()
                    else -> mTabSelected = TABBAR.HOME
                }
            }

            else -> supportFragmentManager.popBackStack()
        }
    }

    /**
     * Uses a new UserCase rather than the userCase field, so it works before initUserCase has run.
     */
    fun channels() {

        UserCase(this).channels()
            .enqueue(object : Callback<ChannelDataVO> {
                override fun onResponse(
                    call: Call<ChannelDataVO>,
                    response: Response<ChannelDataVO>
                ) {
                    // Stored as JSON for showBadge to read later; this call does not refresh the
                    // badge itself. An error status (no body) keeps the stored list, as a failure does.
                    response.body()?.data?.let {
                        AppPreferences(this@MainActivity).channels = Gson().toJson(it.channels)
                    }
                }

                // Failures keep whatever list was stored before.
                override fun onFailure(call: Call<ChannelDataVO>, t: Throwable) {
                }
            })
    }

    companion object {
        /**
         * NEW_TASK lets a non-activity context start it, and CLEAR_TOP removes activities above an
         * existing MainActivity in the task.
         */
        fun open(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            context.startActivity(intent)
        }
    }
}
