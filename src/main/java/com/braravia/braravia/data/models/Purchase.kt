/*
 * Describes one purchase: party, dates, line items and stored totals.
 */
package com.braravia.braravia.data.models

/**
 * tarih defaults to creation time; odemeTarihi is null unless set.
 */
data class Purchase(
    val id: String = "", val cariId: String = "", val cariAd: String = "",
    val tarih: Long = System.currentTimeMillis(),
    val odemeTarihi: Long? = null,
    val items: List<PurchaseItem> = emptyList(),
    val araToplam: Double = 0.0, val kdvToplami: Double = 0.0, val genelToplam: Double = 0.0,
    val aciklama: String = ""
)
