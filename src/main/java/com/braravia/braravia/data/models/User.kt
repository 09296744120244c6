/*
 * Holds a user record as plain strings, each defaulting to empty, so it can be built without
 * arguments.
 */
package com.braravia.braravia.data.models

data class User(
    val id: String = "",
    val cariId: String = "",
    val cariAd: String = "", // Cari Firma Adı
    val adSoyad: String = "",
    val mail: String = "",
    val gsmNo: String = "",
    val kullaniciAdi: String = "",
    val sifre: String = ""
)
