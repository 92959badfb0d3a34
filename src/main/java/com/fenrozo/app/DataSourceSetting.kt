/*
 * Per-source setting like DataSource, but without icon or monthly earning.
 */
package com.fenrozo.app

data class DataSourceSetting(
    val key: String,
    val name: String,
    val enabled: Boolean,
    val batteryImpact: Double,
    val description: String
)
