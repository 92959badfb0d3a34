package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.GetApp
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Power
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled._3dRotation
import androidx.compose.ui.graphics.vector.ImageVector
import com.google.firebase.firestore.DocumentSnapshot

/** The seller's share of what buyers pay (AGB, ANLEITUNG "GELD VERDIENEN"). */
internal const val SELLER_SHARE = 0.5

/**
 * Minutes between two data points of a source, from the catalogue's interval ("3min", "6h",
 * "hourly", "daily"). Continuous and event-driven sources ("realtime", "event") are sampled every
 * 15 minutes.
 */
internal fun intervalMinutes(interval: String): Long = when {
    interval == "hourly" -> 60L
    interval == "daily" -> 1440L
    interval.endsWith("min") -> interval.removeSuffix("min").toLongOrNull() ?: 15L
    interval.endsWith("h") -> (interval.removeSuffix("h").toLongOrNull() ?: 1L) * 60L
    else -> 15L
}

internal fun marketplacePackageOf(doc: DocumentSnapshot) = MarketplacePackage(
    id = doc.id,
    name = doc.getString("name") ?: "",
    category = doc.getString("category") ?: "",
    basePrice = doc.getDouble("basePrice") ?: 0.0,
    description = doc.getString("description") ?: "",
    active = doc.getBoolean("active") ?: true,
    dataType = doc.getString("dataType") ?: "",
    dataSourceKey = doc.getString("dataSourceKey") ?: "",
    totalDataPoints = doc.getLong("totalDataPoints")?.toInt() ?: 0,
    activeUsers = doc.getLong("activeUsers")?.toInt() ?: 0,
    minPurchase = doc.getLong("minPurchase")?.toInt() ?: 100,
    batteryImpact = doc.getDouble("batteryImpact") ?: 0.5,
    interval = doc.getString("interval") ?: "5min"
)

/**
 * One package per dataSourceKey: the package delivering exactly that key (the bundles point
 * their dataSourceKey at one of these).
 */
internal fun sourcePackages(packages: List<MarketplacePackage>): List<MarketplacePackage> =
    packages.filter { it.dataSourceKey.isNotEmpty() }
        .groupBy { it.dataSourceKey }
        .map { (key, pkgs) -> pkgs.firstOrNull { it.dataType == key } ?: pkgs.first() }

/** Points a month at the source's interval, sold at the list price, at the seller's share. */
internal fun estimatedMonthlyEarning(pkg: MarketplacePackage): Double =
    1440.0 / intervalMinutes(pkg.interval) * 30 * pkg.basePrice * SELLER_SHARE

internal fun dataSourcesOf(packages: List<MarketplacePackage>, activeTypes: List<String>) =
    sourcePackages(packages).map { pkg ->
        DataSource(
            key = pkg.dataSourceKey,
            name = pkg.name,
            description = pkg.description,
            batteryImpact = pkg.batteryImpact,
            monthlyEarning = estimatedMonthlyEarning(pkg),
            icon = dataSourceIcon(pkg.dataSourceKey),
            enabled = pkg.dataSourceKey in activeTypes
        )
    }

internal fun dataSourceSettingsOf(packages: List<MarketplacePackage>, activeTypes: List<String>) =
    sourcePackages(packages).map { pkg ->
        DataSourceSetting(
            key = pkg.dataSourceKey,
            name = pkg.name,
            enabled = pkg.dataSourceKey in activeTypes,
            batteryImpact = pkg.batteryImpact,
            description = "${pkg.description} (Intervall: ${pkg.interval})"
        )
    }

private fun dataSourceIcon(key: String): ImageVector = when (key) {
    "location" -> Icons.Default.LocationOn
    "app_usage", "app_switching" -> Icons.Default.Apps
    "steps" -> Icons.Default.DirectionsWalk
    "activity" -> Icons.Default.DirectionsRun
    "daily_routine" -> Icons.Default.Today
    "network" -> Icons.Default.NetworkCheck
    "battery" -> Icons.Default.BatteryFull
    "charging_patterns" -> Icons.Default.Power
    "screen" -> Icons.Default.Smartphone
    "screen_brightness" -> Icons.Default.BrightnessMedium
    "bluetooth" -> Icons.Default.Bluetooth
    "audio" -> Icons.Default.Mic
    "notifications" -> Icons.Default.Notifications
    "weather" -> Icons.Default.Cloud
    "wifi_networks" -> Icons.Default.Wifi
    "cellular_data" -> Icons.Default.SignalCellularAlt
    "speed_test" -> Icons.Default.Speed
    "device_orientation" -> Icons.Default.ScreenRotation
    "gyroscope" -> Icons.Default._3dRotation
    "accelerometer" -> Icons.Default.Vibration
    "light_sensor" -> Icons.Default.LightMode
    "app_install_uninstall" -> Icons.Default.GetApp
    "proximity_sensor" -> Icons.Default.SwapHoriz
    else -> Icons.Default.Sensors
}
