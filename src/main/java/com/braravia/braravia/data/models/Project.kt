/*
 * Immutable project record whose baslangicTarihi is a String, not epoch milliseconds, with an
 * empty default.
 */
package com.braravia.braravia.data.models

data class Project(
    val id: String = "",
    val cariId: String = "",
    val cariAd: String = "",
    val projeAdi: String = "",
    val baslangicTarihi: String = "",
    val platform: String = "",
    val tur: String = ""
)
