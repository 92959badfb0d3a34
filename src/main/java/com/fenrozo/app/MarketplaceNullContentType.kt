package com.fenrozo.app

// Default content type for LazyColumn items: null for every item
internal val nullContentType = { _: Any? -> null }
