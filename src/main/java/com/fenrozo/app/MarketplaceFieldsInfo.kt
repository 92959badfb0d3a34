/*
 * Turns a data type key into the field list shown for a marketplace package.
 */
package com.fenrozo.app

/** Fields a package of this data type delivers (as Datenschutz 2.1 lists them); "" if unknown. */
fun getFieldsInfo(dataType: String): String {
    // The location list is kept in a local value so mobility_bundle reuses it. Editing it changes
    // both entries.
    val location = "Breitengrad, Laengengrad, Genauigkeit, Hoehe, Geschwindigkeit, Geohash, Strasse, PLZ, Stadt"
    // Keys must match exactly and are case-sensitive. An unknown key returns "" from the function
    // straight away, so it never gets the "Felder: " prefix. Example: "foo" gives "".
    val fields = when (dataType) {
        "location" -> location
        "app_usage" -> "App-Name, Vordergrund-Zeit, Kategorie"
        "steps" -> "Schritte, Distanz, Kalorienverbrauch"
        "network" -> "Typ, Bandbreite, Anbieter, Roaming-Status"
        "battery" -> "Ladestand, Gesundheit, Temperatur, Entladerate"
        "screen" -> "Ein/Aus-Zeiten"
        "bluetooth" -> "Bluetooth-Geraeteanzahl in der Naehe"
        "audio" -> "Umgebungslaermstaerke (Dezibel-Wert)"
        "notifications" -> "App-Name, Kategorie"
        "weather" -> "Temperatur, Luftfeuchtigkeit, Luftdruck"
        "app_switching" -> "Von-App, Zu-App"
        "wifi_networks" -> "SSID, Signalstaerke"
        "cellular_data" -> "Datenverbrauch, Netztyp, Anbieter, Cell-Tower-ID"
        "charging_patterns" -> "Ladestatus, Anschlussart"
        "screen_brightness" -> "Helligkeitswert"
        "device_orientation" -> "Neigungswinkel"
        "gyroscope" -> "Rotationsgeschwindigkeit"
        "accelerometer" -> "Beschleunigungswerte"
        "light_sensor" -> "Umgebungshelligkeit in Lux"
        "proximity_sensor" -> "Distanz"
        "app_install_uninstall" -> "Installierte/deinstallierte Apps"
        "daily_routine" -> "Zeitpunkt, Wochentag"
        "activity" -> "Gehen, Laufen, Radfahren, Autofahren, Still"
        "speed_test" -> "Download-/Upload-Geschwindigkeit, Ping"
        "mobility_bundle" -> "$location, Schritte, Distanz, Aktivitaet"
        "device_health_bundle" -> "Ladestand, Gesundheit, Temperatur, Ladestatus, Anschlussart, Ein/Aus-Zeiten"
        "connectivity_bundle" -> "Netztyp, Bandbreite, Anbieter, SSID, Signalstaerke, Datenverbrauch, Speed, Ping"
        else -> return ""
    }
    // Example: "steps" gives "Felder: Schritte, Distanz, Kalorienverbrauch".
    return "Felder: $fields"
}
