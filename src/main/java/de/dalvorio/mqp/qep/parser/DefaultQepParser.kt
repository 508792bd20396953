package de.dalvorio.mqp.qep.parser

import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.base.QepScript
import de.dalvorio.mqp.qep.ast.base.Statement
import de.dalvorio.mqp.qep.generated.QepLexer
import de.dalvorio.mqp.qep.generated.QepParser

import org.antlr.v4.kotlinruntime.ANTLRErrorListener
import org.antlr.v4.kotlinruntime.CharStreams
import org.antlr.v4.kotlinruntime.CommonTokenStream
import org.antlr.v4.kotlinruntime.DefaultErrorStrategy
import org.antlr.v4.kotlinruntime.ParserRuleContext

class DefaultQepParser(
    val configuration: QepParserConfiguration = QepParserConfiguration()
) {

    fun parse(script: String): QepScript {
        return parseNode(script, QepParser::script) as QepScript
    }

    fun parseBlock(script: String): Block {
        // Input is wrapped in braces here and in the two methods below, so reported columns are
        // one higher than in the caller's text: an error at column 0 shows as 1:1.
        return parseNode("{$script}", QepParser::block) as Block
    }

    fun parseStatement(script: String): Statement {
        return parseNode("{$script}", QepParser::statement) as Statement
    }

    fun parseExpression(script: String): QepNode {
        return parseNode("{$script}", QepParser::expression)
    }

    /**
     * Parses [script] with the grammar rule selected by [ctx] and builds the AST
     * from the resulting parse tree.
     * @param script the script to parse
     * @return an AST representing the script
     * @throws QepParsingException if syntax errors were reported
     */
    private fun parseNode(script: String, ctx: (QepParser) -> ParserRuleContext): QepNode {
        // A fresh listener per call keeps errors from piling up across parses.
        val errorListener = ExpErrorListener()
        val parser = prepareParser(script, errorListener)
        val tree = ctx(parser)
        // Syntax errors are checked before the AST is built, as a tree recovered from errors may
        // not fit the builder.
        if (errorListener.errors.isNotEmpty()) {
            throw QepParsingException(errorListener.errors.toString())
        }
        return QepAstBuilder().visit(tree)
    }

    private fun prepareParser(script: String, errorListener: ANTLRErrorListener): QepParser {
        val lexer = QepLexer(CharStreams.fromString(script)).apply { addErrorListener(errorListener) }
        val tokens = CommonTokenStream(lexer)
        val parser = QepParser(tokens).apply {
            isTrace = configuration.trace
            addErrorListener(errorListener)
            // The default strategy recovers and keeps parsing, so one run can collect several
            // syntax errors.
            errorHandler = DefaultErrorStrategy()
        }
        return parser
    }
}
