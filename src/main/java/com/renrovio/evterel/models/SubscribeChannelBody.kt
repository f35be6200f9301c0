/*
 * Carries a subscription flag, which stays false until it is set to true.
 */
package com.renrovio.evterel.models

class SubscribeChannelBody (
    var subscribed: Boolean = false
)
