/*
 * Callback that CommentsAdapter fires with the comment whose link was tapped.
 */
package com.renrovio.evterel.view.commons.adapters

import com.renrovio.evterel.models.TopComment

interface CommentsListener {
    fun onClick(comment:TopComment)
}
