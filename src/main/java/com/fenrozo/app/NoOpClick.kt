/*
 * Implements () -> Unit itself, so it fits any click parameter.
 */
package com.fenrozo.app

/**
 * Singleton do-nothing callback, so every use passes the same instance.
 */
internal object NoOpClick : () -> Unit {
    override fun invoke() {}
}
