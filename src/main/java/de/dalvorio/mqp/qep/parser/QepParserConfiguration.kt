/*
 * Parser options; trace turns on the parser's rule-by-rule trace output and is off by default.
 */
package de.dalvorio.mqp.qep.parser

data class QepParserConfiguration(
    val trace: Boolean = false
)
