/*
 * Writes each new company name text through setCompanyName, acting as a text field's change
 * callback.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class CompanyNameChangeHandler(private val companyName: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setCompanyName(companyName, value)
    }
}
