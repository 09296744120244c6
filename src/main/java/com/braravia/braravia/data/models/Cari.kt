/*
 * Holds one record as twelve string fields, each defaulting to empty, so an instance can be built
 * with no arguments.
 */
package com.braravia.braravia.data.models

data class Cari(
    val id: String = "",
    val kisaAd: String = "",
    val unvan: String = "",
    val vergiDairesi: String = "",
    val vergiNo: String = "",
    val adres: String = "",
    val ilce: String = "",
    val il: String = "",
    val gsmNo: String = "",
    val mail: String = "",
    val yetkili: String = "",
    val kaydedenKullanici: String = ""
)
