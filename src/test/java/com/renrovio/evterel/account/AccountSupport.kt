/*
 * Helpers the account tests share for driving built activities under Robolectric: following the
 * activity one just started, tapping, filling fields and reading the latest dialog. Taps and
 * dialog reads run the main looper, so work posted there lands before the test checks it.
 */
package com.renrovio.evterel.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.renrovio.evterel.TestSupport
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the activity [from] just opened, checking it is a [cls]. */
internal fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
    // nextStartedActivity takes the intent off the list, so the next call sees the following start
    // or null.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

internal fun click(a: Activity, id: Int) {
    a.findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Sets each field in argument order without running the looper.
 */
internal fun type(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, s) -> a.findViewById<TextView>(id).text = s }

internal fun str(id: Int): String = TestSupport.context.getString(id)

/** Waits for a dialog to show and returns its message, closing it. */
internal fun shownText(): String {
    TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    val d = ShadowDialog.getLatestDialog()
    // Dismissed so a later wait on isShowing waits for a new dialog instead of passing at once on
    // this one.
    d.dismiss()
    return d.findViewById<TextView>(android.R.id.message).text.toString()
}
