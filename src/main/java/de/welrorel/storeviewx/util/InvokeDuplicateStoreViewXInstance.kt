package de.welrorel.storeviewx.util

/**
 * Exception thrown when there's an attempt to create a duplicate instance of StoreViewX.
 * StoreViewX follows a singleton pattern and only one instance can exist at a time.
 */
class InvokeDuplicateStoreViewXInstance : RuntimeException(
    "Attempting to invoke duplicate StoreViewX instance - " +
            "there can only be one, call getInstance() instead"
)
