/*
 * Immutable meeting note; every field has a default, with tarihSaat set to construction time in
 * epoch milliseconds.
 */
package com.braravia.braravia.data.models

data class MeetingNote(
    val id: String = "",
    val kisi: String = "",
    val neden: String = "",
    val not: String = "",
    val tarihSaat: Long = System.currentTimeMillis(),
    val drawingPaths: List<DrawingPath> = emptyList()
)
