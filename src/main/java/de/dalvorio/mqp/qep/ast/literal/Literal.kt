package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.base.EquatableNode
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.support.TypedValue
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Superclass for all Literals
 */
sealed class Literal(val originalValue: String?, startPos: Int, endPos: Int) : QepNode(startPos, endPos), EquatableNode {
    abstract val literalValue: TypedValue

    /**
     * Printing uses the parsed value rather than originalValue, so a token like "ff" parsed with
     * radix 16 prints as 255.
     */
    override fun toStringAST(options: PrintOptions) = literalValue.value.toString()

    companion object {
        /**
         * constructs the right IntLiteral depending on the value of token
         * token - an intDecLiteral or any other literal that can be an int
         */
        fun intLiteral(startPos: Int, endPos: Int, token: String, radix: Int): Literal {
            // toInt throws NumberFormatException when the token has a digit invalid for the radix
            // or does not fit an Int. The raw token is kept as payload.
            val value = token.toInt(radix)
            return IntLiteral(startPos, endPos, token, value)
        }

        /**
         * constructs the right LongLiteral depending on the value of token
         * token - a longDecLiteral or any other literal that can be represented by a long
         */
        fun longLiteral(startPos: Int, endPos: Int, token: String, radix: Int): Literal {
            // The last character is dropped before parsing, so "7fL" with radix 16 gives 127. The
            // full token is still kept as payload.
            val value = token.dropLast(1).toLong(radix)
            return LongLiteral(startPos, endPos, token, value)
        }

        fun floatLiteral(numberToken: String, startPos: Int, endPos: Int): Literal {
            // The last character is dropped before parsing, so "1.5f" becomes 1.5f. Malformed
            // input throws NumberFormatException.
            val value = numberToken.dropLast(1).toFloat()
            return FloatLiteral(startPos, endPos, numberToken, value)
        }

        fun doubleLiteral(numberToken: String, startPos: Int, endPos: Int): Literal {
            // Unlike floatLiteral, nothing is stripped here. The whole token must parse as a
            // Double.
            val value = numberToken.toDouble()
            return DoubleLiteral(startPos, endPos, numberToken, value)
        }

        fun stringLiteral(stringToken: String, startPos: Int, endPos: Int): Literal {
            return StringLiteral(startPos, endPos, stringToken)
        }

        fun nullLiteral(startPos: Int, endPos: Int): Literal {
            return NullLiteral(startPos, endPos)
        }
    }
}
