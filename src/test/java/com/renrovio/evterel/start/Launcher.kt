package com.renrovio.evterel.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.stubserver.StandInServer
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.FileOutputStream
import java.time.Duration

/** The start command (README): WelcomeActivity under Robolectric against the stand-in server (-Dseed=file, -Demail= signs in first); prints what shows, saves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @Test
    fun launch() {
        val server = StandInServer.start(0, System.getProperty("seed", "stubs/server/seed.json"))
        System.setProperty("evterel.api.url", server.baseUrl())
        val cm = TestSupport.context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Gives the active network the internet and validated capabilities, so the app sees it as
        // online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        System.getProperty("email")?.let { TestSupport.signIn(it, System.getProperty("password", "secret1")) }

        var top: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(30)
            // Each nextStartedActivity call removes one started intent, so the sequence drains
            // them all. Only the last intent with a component is kept, which skips intents without
            // one and any earlier starts from the same round.
            val next = generateSequence { shadowOf(top).nextStartedActivity }.lastOrNull { it.component != null }
            if (next != null) top = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val fragment = (top as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.view != null }
        println("Showing: ${top.javaClass.simpleName}" + (fragment?.let { " / ${it.javaClass.simpleName}" } ?: ""))
        println("Texts: " + texts(top.window.decorView))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("Dialog: " + texts(it.window!!.decorView)) }

        val v = top.window.decorView
        // At xhdpi, 2 px per dp, the 360x640 dp screen gives a window of about 720x1280 px.
        // createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 is ignored. The target folder must already exist.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
        server.stop()
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        // A TextView counts only when part of it is on screen. Empty text falls back to the hint,
        // so an empty field hinted "Email" gives "Email". Blank results are dropped.
        v is TextView && v.getGlobalVisibleRect(Rect()) -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }
}
