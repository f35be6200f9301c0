/*
 * Declares two top-level string constants: a base URL and an attachment-disposition fragment.
 */
package com.evterel.utils

const val baseURL = "https://app.chatservice.example/"

const val endFile = "disposition=attachment"
