/*
 * Checks the REST client against a running test server. Before sign-in the profile call is refused
 * with 401, and a wrong password gets 401 with no body. After TestSupport.signIn stores a token,
 * the profile call returns the signed-up user's id, full name and interests in the order given at
 * sign-up.
 */
package com.renrovio.evterel.core

import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestTest {
    @Test
    fun signUpSignInThenSessionCallsAndRefusals() {
        TestSupport.start()
        val id = TestSupport.signUp("ann@example.com", interests = listOf(3, 18))
        val userCase = UserCase(TestSupport.context)
        // No sign-in has happened yet, so this request has no stored token to send.
        assertEquals(401, userCase.get_profile().execute().code())
        val wrong = userCase.login_user("ann@example.com", "wrong1", "push", "en").execute()
        assertEquals(401, wrong.code())
        assertNull(wrong.body())

        TestSupport.signIn("ann@example.com")
        assertTrue(AppPreferences(TestSupport.context).token.isNotEmpty())
        val me = userCase.get_profile().execute().body()!!.data.app_user
        assertEquals(id, me.id)
        assertEquals("Ann Smith", me.name + " " + me.surnames)
        assertEquals(listOf(3, 18), me.interests)
    }
}
