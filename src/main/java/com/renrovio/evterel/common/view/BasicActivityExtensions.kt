/*
 * Stores the chosen language in preferences, then applies it through Lingver.
 */
package com.renrovio.evterel.common.view

import com.renrovio.evterel.utils.AppPreferences
import com.yariksoffice.lingver.Lingver

fun BasicActivity.updateLang(newLang: String) {
    val pref = AppPreferences(this)
    pref.lang = newLang
    Lingver.getInstance().setLocale(this, newLang)
}
