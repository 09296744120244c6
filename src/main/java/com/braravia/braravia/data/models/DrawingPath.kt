/*
 * Groups an ordered list of points with one color held as a Long.
 */
package com.braravia.braravia.data.models

data class DrawingPath(
    val points: List<DrawingPoint> = emptyList(),
    val color: Long = 0xFF000000
)
