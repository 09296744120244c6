/*
 * One sale: party, date, line items and stored totals.
 */
package com.braravia.braravia.data.models

/**
 * tarih defaults to creation time; unlike Purchase, there is no payment date.
 */
data class Sale(
    val id: String = "", val cariId: String = "", val cariAd: String = "",
    val tarih: Long = System.currentTimeMillis(),
    val items: List<SaleItem> = emptyList(),
    val araToplam: Double = 0.0, val kdvToplami: Double = 0.0, val genelToplam: Double = 0.0,
    val aciklama: String = ""
)
