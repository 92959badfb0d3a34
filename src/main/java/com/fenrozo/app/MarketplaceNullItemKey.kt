package com.fenrozo.app

// Default content type for LazyColumn items: null for every item
private val nullItemKey = { _: Any? -> null }
