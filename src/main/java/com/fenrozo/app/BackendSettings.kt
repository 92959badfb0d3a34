/*
 * Each property reads its system property on every access, so a value set at runtime takes effect
 * on the next read. When the property is unset, the built-in default address is returned.
 */
package com.fenrozo.app

/**
 * Server addresses the app calls. Each is a setting (a system property) whose default is the
 * address the code names; runs and tests point them at the stand-ins on this machine.
 */
object BackendSettings {
    val functionsUrl: String
        get() = System.getProperty("databridge.functions.url", "https://functions.sample-app.example")

    val nominatimUrl: String
        get() = System.getProperty("databridge.nominatim.url", "https://nominatim.openstreetmap.org")
}
