/*
 * Mirrors three stored notification preferences onto three switches and writes each switch's state
 * back when it is clicked. init first copies the saved allowPush, allowGroup and allowChannel
 * values into the switches, then attaches the click listeners, so a switch shows the saved state
 * before any tap can change it. Every read and write builds a new AppPreferences from the current
 * context, and every lookup goes through view!!, so both steps need the inflated view to exist.
 */
package com.renrovio.evterel.view.feature.profile.notificationssounds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.utils.AppPreferences

class NotificationsSoundsFragment : BasicFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.configuration_fragment, container, false)
    }

    override fun init() {
        setSwitchValues()
        setEvents()
    }

    /**
     * Only sets isChecked; changing it in code does not fire a click listener, so nothing is
     * written back to the preferences here.
     */
    private fun setSwitchValues() {
        view!!.findViewById<SwitchCompat>(R.id.switchPushNotifications).isChecked = AppPreferences(
            requireContext()
        ).allowPush
        view!!.findViewById<SwitchCompat>(R.id.switchGroupNotifications).isChecked = AppPreferences(
            requireContext()
        ).allowGroup
        view!!.findViewById<SwitchCompat>(R.id.switchChannelNotifications).isChecked = AppPreferences(
            requireContext()
        ).allowChannel
    }

    private fun setEvents() {
        // The listener runs after the switch has toggled, so isChecked already holds the new
        // value; turning push on stores allowPush = true, and turning it off stores false.
        view!!.findViewById<SwitchCompat>(R.id.switchPushNotifications).setOnClickListener(View.OnClickListener
        { AppPreferences(requireContext()).allowPush = view!!.findViewById<SwitchCompat>(R.id.switchPushNotifications).isChecked })
        view!!.findViewById<SwitchCompat>(R.id.switchGroupNotifications).setOnClickListener(View.OnClickListener
        { AppPreferences(requireContext()).allowGroup = view!!.findViewById<SwitchCompat>(R.id.switchGroupNotifications).isChecked })
        view!!.findViewById<SwitchCompat>(R.id.switchChannelNotifications).setOnClickListener(View.OnClickListener
        { AppPreferences(requireContext()).allowChannel = view!!.findViewById<SwitchCompat>(R.id.switchChannelNotifications).isChecked })
    }

}
