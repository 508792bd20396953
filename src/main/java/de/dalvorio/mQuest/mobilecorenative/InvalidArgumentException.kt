/*
 * Unchecked exception the date-time functions throw for arguments of unsupported type.
 */
package de.dalvorio.mquest.mobilecorenative

class InvalidArgumentException(msg: String) : RuntimeException(msg)
