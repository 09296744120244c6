/*
 * Holds one x, y coordinate pair as floats, both defaulting to zero.
 */
package com.braravia.braravia.data.models

data class DrawingPoint(
    val x: Float = 0f,
    val y: Float = 0f
)
