/*
 * Data class that holds trending channels and top comments, each defaulting to an empty read-only
 * list, with generated equals, hashCode and copy.
 */
package com.renrovio.evterel.models

data class DataTrending(
    var tendency_channels: List<TendencyChannel> = listOf(),
    var top_comments: List<TopComment> = listOf()
)
