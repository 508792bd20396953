/*
 * Unchecked base exception for parsing errors; it is open so QepAstException can extend it.
 */
package de.dalvorio.mqp.qep.parser

open class QepParsingException(msg: String) : RuntimeException(msg)
