/*
 * A safe record: name, type (default Nakdi) and balance starting at zero.
 */
package com.braravia.braravia.data.models

data class Safe(
    val id: String = "", val ad: String = "", val tur: String = "Nakdi",
    val bakiye: Double = 0.0, val aciklama: String = ""
)
