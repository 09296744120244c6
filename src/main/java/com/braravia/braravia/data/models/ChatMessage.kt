/*
 * Describes one chat message whose sender fields default to "operator" and "BraraVia", and whose
 * timestamp is read fresh for each new instance.
 */
package com.braravia.braravia.data.models

data class ChatMessage(
    val id: String = "",
    val senderId: String = "operator",
    val senderName: String = "BraraVia",
    val message: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
