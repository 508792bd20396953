/*
 * Records each syntax error the lexer or parser reports as text instead of throwing, so parsing
 * continues and the caller checks the list afterwards.
 */
package de.dalvorio.mqp.qep.parser

import org.antlr.v4.kotlinruntime.BaseErrorListener
import org.antlr.v4.kotlinruntime.RecognitionException
import org.antlr.v4.kotlinruntime.Recognizer

internal class ExpErrorListener : BaseErrorListener() {

    private val _errors: MutableList<String> = mutableListOf()
    val errors: List<String>
        get() = _errors

    override fun syntaxError(
        recognizer: Recognizer<*, *>,
        offendingSymbol: Any?,
        line: Int,
        charPositionInLine: Int,
        msg: String,
        e: RecognitionException?
    ) {
        _errors.add("Line $line:$charPositionInLine $msg")
    }
}
