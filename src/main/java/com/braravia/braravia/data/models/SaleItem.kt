/*
 * Holds one sale line as plain values with defaults; toplam is stored as given, not computed from
 * miktar or birimFiyat.
 */
package com.braravia.braravia.data.models

data class SaleItem(
        val hizmetAd: String = "",
        val miktar: Double = 1.0,
        val birimFiyat: Double = 0.0,
        val kdvOrani: Int = 20,
        val toplam: Double = 0.0,
        val aciklama: String = ""
)
