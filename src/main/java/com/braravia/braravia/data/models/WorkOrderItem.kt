package com.braravia.braravia.data.models

/**
 * One request of a WorkOrder. Every field has a default, so it builds without arguments; a request
 * shows gorev, or talep when gorev is blank.
 */
data class WorkOrderItem(
        val gorev: String = "",
        val talep: String = "",
        val tamamlandi: Boolean = false,
        val aciklama: String = ""
)
