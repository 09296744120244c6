/*
 * Immutable payment record; tarih defaults to construction time in epoch milliseconds and miktar
 * to 0.0.
 */
package com.braravia.braravia.data.models

data class Payment(
    val id: String = "",
    val cariId: String = "",
    val cariAd: String = "",
    val tarih: Long = System.currentTimeMillis(),
    val kasaId: String = "",
    val kasaAd: String = "",
    val miktar: Double = 0.0,
    val aciklama: String = ""
)
