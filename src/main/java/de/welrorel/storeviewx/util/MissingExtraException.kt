package de.welrorel.storeviewx.util

/**
 * Exception thrown when required extras are missing from the intent.
 */
class MissingExtraException : IllegalArgumentException(
    "Could not initialize StoreViewX due to missing extras in the intent"
)
