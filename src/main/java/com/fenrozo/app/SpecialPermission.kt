/*
 * Groups four required strings that describe a permission, and none of them has a default.
 */
package com.fenrozo.app

data class SpecialPermission(
    val name: String,
    val description: String,
    val icon: String,
    val settingAction: String
)
