package de.welrorel.storeviewx.util

/**
 * Exception thrown when attempting to access a StoreViewX instance that has not been built.
 * This occurs when trying to call getInstance() before build() has been called.
 */
class StoreViewXInstanceIsNullException : NullPointerException(
    "StoreViewX has no instance available - did you call build()?"
)
