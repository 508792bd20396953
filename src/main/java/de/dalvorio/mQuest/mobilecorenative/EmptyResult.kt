/*
 * Unchecked exception the plus/minus date functions throw when arithmetic yields no result.
 */
package de.dalvorio.mquest.mobilecorenative

class EmptyResult(msg: String) : RuntimeException(msg)
