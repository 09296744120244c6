/*
 * Holds a work order with its talepler and dosyalar lists, both empty by default, and a durum that
 * starts as "Beklemede".
 */
package com.braravia.braravia.data.models

/**
 * kayitTarihi and teslimTarihi each default to the current epoch milliseconds when the object is
 * built, while talepTarihi is a separate string.
 */
data class WorkOrder(
        val id: String = "",
        val cariId: String = "",
        val cariAd: String = "",
        val saleId: String = "",
        val hizmetAd: String = "",
        val hizmetAciklama: String = "",
        val talepler: List<WorkOrderItem> = emptyList(),
        val dosyalar: List<FileModel> = emptyList(),
        val kayitTarihi: Long = System.currentTimeMillis(),
        val teslimTarihi: Long = System.currentTimeMillis(),
        val durum: String = "Beklemede",
        val projectId: String = "",
        val projeAd: String = "",
        val talepTarihi: String = "",
        val gizli: Boolean = false,
        val garajNo: String = "",
        val plaka: String = "",
        val ekleyenFirma: String = "",
        val ekleyenMusteri: String = ""
)
