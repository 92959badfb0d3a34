package com.fenrozo.app

// Small lambda to convert index to key for LazyColumn items
internal val itemKeyLookup: (items: List<Any?>, keyFn: (Any?) -> Any) -> (Int) -> Any = { items, keyFn ->
    { index -> keyFn(items[index]) }
}
