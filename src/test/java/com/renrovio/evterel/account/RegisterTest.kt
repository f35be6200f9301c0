/*
 * Walks a new user through registration: the policy screen, then email and password, name, city,
 * an avatar from the gallery and interests. A new login then confirms what the server stored. A
 * second test feeds RegisterActivity bad input in a fixed order and reads each error dialog.
 * Screens that return results are answered by hand with receiveResult, since built activities are
 * not linked to one another.
 */
package com.renrovio.evterel.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.register.*
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * The privacy button starts the policy screen for a result. That screen is built from the same
     * intent, agree is tapped, and its result code is handed back. The register screen must then
     * show its switch on.
     */
    private fun acceptPolicy(reg: Activity) {
        click(reg, R.id.privacy)
        val intent = shadowOf(reg).nextStartedActivityForResult.intent
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        click(policy, R.id.agree)
        shadowOf(reg).receiveResult(intent, shadowOf(policy).resultCode, null)
        while (shadowOf(reg).nextStartedActivity != null) Unit // drop the policy's start from the plain list
        assertTrue(reg.findViewById<SwitchCompat>(R.id.switchAcceptPrivacyPolicy).isChecked)
    }

    /**
     * Fills the three fields, taps next and returns the message of the dialog that each bad input
     * must show.
     */
    private fun next(reg: Activity, email: String, password: String, confirm: String): String {
        type(reg, R.id.register_txt_email to email, R.id.register_txt_password to password, R.id.register_txt_password_confirm to confirm)
        click(reg, R.id.next_btn)
        return shownText()
    }

    @Test
    fun newUserSignsUpWithAvatarAndCanSignIn() {
        TestSupport.start()
        // Consumes the first-run flag so Welcome shows its buttons.
        AppPreferences(TestSupport.context).firstTime
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        click(welcome, R.id.welcome_btn_create_account)
        val reg = opened(welcome, RegisterActivity::class.java)
        acceptPolicy(reg)
        type(reg, R.id.register_txt_email to "bea@x.com", R.id.register_txt_password to "secret1", R.id.register_txt_password_confirm to "secret1")
        click(reg, R.id.next_btn)
        // Next starts the name screen only after the server answers. peek leaves the intent in
        // place for opened to take.
        TestSupport.waitUntil { shadowOf(reg).peekNextStartedActivity() != null }
        val name = opened(reg, RegisterNameActivity::class.java)
        type(name, R.id.register_txt_name to "Bea", R.id.register_txt_surname to "Ruiz")
        click(name, R.id.next_btn)
        val info = opened(name, RegisterAdditonalInformation::class.java)
        type(info, R.id.register_txt_city to "Lyon")
        click(info, R.id.next_btn)
        val avatar = opened(info, RegisterAvatarActivity::class.java)
        click(avatar, R.id.avatarImage)
        // The gallery row of the picker dialog starts an activity for a result, answered below
        // with a temporary PNG.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_gallery).performClick()
        val pick = shadowOf(avatar).nextStartedActivityForResult.intent
        // An 8 by 8 RGB PNG, written with ImageIO because the test runs on the host JVM.
        val png = File.createTempFile("avatar", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The bitmap is loaded after the result, so this polls until it is set.
        TestSupport.waitUntil { avatar.bitMapAvatar != null }
        click(avatar, R.id.next_avatar_btn)
        val interests = opened(avatar, RegisterInterestsActivity::class.java)
        click(interests, R.id.next_interests_btn)
        // No interest is chosen yet, so next must refuse.
        assertEquals(str(R.string.register_error_interests), shownText())
        // findViewById gives the first matching row, so this picks the first interest.
        interests.findViewById<View>(R.id.containerInterestItem).performClick()
        click(interests, R.id.next_interests_btn)
        // The sign-up request is answered asynchronously, so this waits for the success dialog.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val done = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(str(R.string.register_ok_register), done.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(interests).nextStartedActivity.component!!.className)

        // Logging in with the new credentials reads back the name, surname and city the server
        // kept.
        val user = UserCase(TestSupport.context).login_user("bea@x.com", "secret1", "p", "en").execute().body()!!.data.app_user
        assertEquals("Bea Ruiz Lyon", "${user.name} ${user.surnames} ${user.city}")
        // A non-empty avatar URL shows the picked picture was uploaded.
        assertTrue(user.avatar_url!!.isNotEmpty())
    }

    @Test
    fun registerChecksPolicyThenFieldsLengthMatchAndTakenEmail() {
        TestSupport.start()
        TestSupport.signUp("ann@x.com")
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The policy is checked before any field, so even an empty email gives the policy message.
        assertEquals(str(R.string.register_acceptPolicy), next(reg, "", "abc12", "abc13"))
        acceptPolicy(reg)
        // With the policy accepted, an empty email gives the generic register error.
        assertEquals(str(R.string.register_error), next(reg, "", "abc12", "abc13"))
        // "abc12" has five characters and is rejected as too short before the two passwords are
        // compared. "abc123" has six and gets past that check.
        assertEquals(str(R.string.register_short_password), next(reg, "a@x.com", "abc12", "abc13"))
        assertEquals(str(R.string.register_error_password), next(reg, "a@x.com", "abc123", "abc124"))
        assertEquals(str(R.string.register_error_email), next(reg, "ann@x.com", "abc123", "abc123"))
    }
}
