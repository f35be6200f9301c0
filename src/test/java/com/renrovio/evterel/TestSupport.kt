package com.renrovio.evterel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.models.NewUserVO
import com.renrovio.evterel.stubserver.StandInServer
import com.renrovio.evterel.utils.AppPreferences
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** What the host and a fresh server give every test: the app pointed at the stand-in server. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts a fresh stand-in server, points the app at it and marks the network validated. */
    fun start(): StandInServer {
        val server = StandInServer.start(0)
        System.setProperty("evterel.api.url", server.baseUrl())
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return server
    }

    /** Runs the main looper until [done] holds (Retrofit answers there, see RetrofitOnMainLooper). */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Signs a new user up through the app's client and returns its id. */
    fun signUp(email: String, password: String = "secret1", name: String = "Ann", interests: List<Int> = listOf(1)): Int {
        val user = NewUserVO(email, password, password, name, "Smith", interest_ids = ArrayList(interests))
        return UserCase(context).sign_up(user).execute().body()!!.data.app_user.id
    }

    /** Signs in as LoginActivity does and stores the session the same way. */
    fun signIn(email: String, password: String = "secret1") {
        val user = UserCase(context).login_user(email, password, "push", "en").execute().body()!!
        val prefs = AppPreferences(context)
        prefs.token = user.data.session.token
        prefs.userId = user.data.app_user.id.toString()
        prefs.userEmail = user.data.app_user.email
        prefs.userName = user.data.app_user.name
        prefs.firstTime // consumed, so Welcome does not open the onboarding
    }

    /** As start(), but the server holds stubs/server/seed.json (users ana/ben/carla, passwords secret1/2/3). */
    fun startSeeded(): StandInServer {
        start().stop()
        val server = StandInServer.start(0, "stubs/server/seed.json")
        System.setProperty("evterel.api.url", server.baseUrl())
        return server
    }
}

/** Runs the main looper's due work, and [ms] more of its time. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The screen MainActivity shows in its frame. */
fun MainActivity.frag() = supportFragmentManager.findFragmentById(R.id.main_frame_layout)!!

/** Taps the view [id] under this one and lets the main looper answer. */
fun View.click(id: Int) { findViewById<View>(id).performClick(); idle() }

/** One row holder of this adapter bound to each of [positions] in turn, as a scrolled list reuses it; gives the row. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.Adapter<*>.reused(vararg positions: Int): View {
    val list = RecyclerView(ContextThemeWrapper(TestSupport.context, R.style.AppTheme)).apply { layoutManager = LinearLayoutManager(context) }
    val adapter = this as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(list, 0)
    positions.forEach { adapter.bindViewHolder(holder, it) }
    return holder.itemView
}
