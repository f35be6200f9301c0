package com.renrovio.evterel.core

import android.view.View
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.view.commons.OnChatRoomSelectedListener
import com.renrovio.evterel.view.commons.adapters.ChatRoomsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatRoomsAdapterTest {
    @Test
    fun roomsFromServerShowTitlePreviewUnreadAndOpenOnTap() {
        TestSupport.startSeeded()
        // Signed in before the request so that the server returns this user's rooms.
        TestSupport.signIn("ana@example.com")
        val rooms = UserCase(TestSupport.context).chat_rooms().execute().body()!!.data.chat_rooms
        // Themed so the row layouts can resolve theme attributes outside an activity.
        val ctx = ContextThemeWrapper(TestSupport.context, R.style.AppTheme)
        var opened: ChatRoomVO? = null
        val list = RecyclerView(ctx)
        list.layoutManager = LinearLayoutManager(ctx)
        list.adapter = ChatRoomsAdapter(rooms, object : OnChatRoomSelectedListener {
            override fun onChatRoomSelectedListener(chatRoom: ChatRoomVO, position: Int?) { opened = chatRoom }
            override fun onPhotoSelectedListener(chatRoom: ChatRoomVO) {}
        }, ctx, "1")
        // Without an explicit measure and layout, the RecyclerView creates no child rows and
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val group = list.getChildAt(0)
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals("Acme team", text(group, R.id.line1))
        assertEquals("Thanks, glad to be here", text(group, R.id.line2).trim())
        assertEquals("1", text(group, R.id.unreadMessages))
        assertEquals(View.VISIBLE, group.findViewById<View>(R.id.unreadMessages).visibility)
        // Only the suffix is checked, so the number of days before it is not fixed.
        assertTrue(text(group, R.id.itemChatRoom_lblTime).endsWith(ctx.getString(R.string.common_days_ago)))
        // the pending contact request from Carla: title only, no preview
        assertEquals(View.GONE, list.getChildAt(3).findViewById<View>(R.id.line2).visibility)

        group.performClick()
        // Room 10 is the group room in the seeded data.
        assertEquals(10, opened!!.id)
    }
}
