/*
 * Holds coordinates, a city name and three counts, and every field has a default.
 */
package com.fenrozo.app

data class RegionInfo(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val city: String = "",
    val gpsPoints: Int = 0,
    val users: Int = 0,
    val otherPoints: Int = 0
)
