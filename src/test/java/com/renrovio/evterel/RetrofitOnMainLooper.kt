package com.renrovio.evterel

import android.os.Looper
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** The host's part: Retrofit picks its Android platform (answers on the main looper, as on a device) only when java.vm.name is Dalvik. */
class RetrofitOnMainLooper : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, Looper::class.java.classLoader)
        System.setProperty("java.vm.name", vm)
    }
}
