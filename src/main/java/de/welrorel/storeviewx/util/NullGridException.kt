package de.welrorel.storeviewx.util

/**
 * Exception thrown when the grid value is null.
 */
class NullGridException : NullPointerException(
    "Grid value is null"
)
