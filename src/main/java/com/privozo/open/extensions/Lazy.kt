package com.privozo.open.extensions

/**
 * Lazy without locking, for values only touched on the main thread.
 */
fun <T> lazyUnsynchronized(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
