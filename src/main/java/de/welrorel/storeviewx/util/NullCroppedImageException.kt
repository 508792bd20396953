package de.welrorel.storeviewx.util

/**
 * Exception thrown when attempting to access a cropped image that is null.
 */
class NullCroppedImageException : NullPointerException(
    "Tried to get cropped image but it was null"
)
