/*
 * Identifies one stored reading by its id, owning user and data type.
 */
package com.fenrozo.app

data class DataPoint(
    val id: String,
    val userId: String,
    val dataType: String
)
