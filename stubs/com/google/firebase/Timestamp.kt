// Stand-in for com.google.firebase.Timestamp (Firebase SDK, not served by Maven Central):
// a point in time as seconds and nanoseconds, with only the members the app calls.
package com.google.firebase

import java.util.Date

/**
 * Takes any seconds and nanoseconds, where Firebase throws IllegalArgumentException for values out
 * of range.
 */
class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp> {
    constructor(date: Date) : this(Math.floorDiv(date.time, 1000L), (Math.floorMod(date.time, 1000L) * 1_000_000).toInt())

    fun toDate(): Date = Date(seconds * 1000L + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp): Int =
        compareValuesBy(this, other, { it.seconds }, { it.nanoseconds })

    override fun equals(other: Any?): Boolean = other is Timestamp && compareTo(other) == 0
    override fun hashCode(): Int = (seconds * 31 + nanoseconds).hashCode()
    override fun toString(): String = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    companion object {
        @JvmStatic
        fun now(): Timestamp = Timestamp(Date())
    }
}
