/*
 * Immutable file record whose id defaults to a fresh random UUID string for each instance.
 */
package com.braravia.braravia.data.models

import java.util.UUID

data class FileModel(
    val id: String = UUID.randomUUID().toString(),
    val ad: String = "",
    val url: String = "",
    val tip: String = "",
    val yuklenmeTarihi: Long = System.currentTimeMillis()
)
