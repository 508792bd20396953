/*
 * Parsing error tied to a parse-tree node, with the node's text, position and start..stop
 * character range appended to the message.
 */
package de.dalvorio.mqp.qep.parser

import org.antlr.v4.kotlinruntime.ParserRuleContext

class QepAstException(ctx: ParserRuleContext, msg: String) :
    QepParsingException(msg + "\n\t" + ctx.text + "\n\tError encountered at " +
            ctx.position + " [" + ctx.start?.startIndex + ".." + ctx.stop?.stopIndex + "]")
