/*
 * Pairs an app user and session, each defaulting to a new non-null instance.
 */
package com.renrovio.evterel.models

class DataUserVO(
    var app_user: AppUserVO = AppUserVO(),
    var session: SessionVO = SessionVO()
)
