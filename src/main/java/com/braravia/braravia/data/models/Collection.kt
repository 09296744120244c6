/*
 * Ties a cariId and a kasaId to a miktar amount, with tarih defaulting to the creation time in
 * epoch milliseconds.
 */
package com.braravia.braravia.data.models

data class Collection(
    val id: String = "",
    val cariId: String = "",
    val cariAd: String = "",
    val tarih: Long = System.currentTimeMillis(),
    val kasaId: String = "",
    val kasaAd: String = "",
    val miktar: Double = 0.0,
    val aciklama: String = ""
)
