/*
 * Bundles the top-level indent and statement separator with one options object per construct:
 * blocks, lambdas, when expressions and collection literals. Each nested object is independent, so
 * a preset only has to pick one per construct. The defaults give the pretty-printing layout,
 * except for collection literals, which default to the clear-compact style of a comma plus a
 * space.
 */
package de.dalvorio.mqp.qep.print

public data class PrintOptions (
    val indentWith: String = "\t",
    val separateStatementsWith: String = "\n",
    val block: BlockPrintOptions = BlockPrintOptions(),
    val lambdas: LambdaPrintOptions = LambdaPrintOptions(),
    val whenExpressions: WhenExpressionPrintOptions = WhenExpressionPrintOptions(),
    val collectionLiteral: CollectionLiteralPrintOptions = CollectionLiteralPrintOptions.clearCompact(),
) {
    companion object {
        public fun prettyPrint(): PrintOptions {
            return PrintOptions()
        }

        /**
         * Removes all indentation and separates statements with a semicolon and a space, with
         * every nested construct in its compact form.
         */
        public fun compact(): PrintOptions {
            return PrintOptions(
                indentWith = "",
                separateStatementsWith = "; ",
                block = BlockPrintOptions.compact(),
                lambdas = LambdaPrintOptions.compact(),
                whenExpressions = WhenExpressionPrintOptions.compact(),
                collectionLiteral = CollectionLiteralPrintOptions.compact()
            )
        }
        /**
         * Same as compact, but statements keep a newline between them.
         */
        public fun compactStatements(): PrintOptions {
            return PrintOptions(
                indentWith = "",
                separateStatementsWith = "\n",
                block = BlockPrintOptions.compact(),
                lambdas = LambdaPrintOptions.compact(),
                whenExpressions = WhenExpressionPrintOptions.compact(),
                collectionLiteral = CollectionLiteralPrintOptions.compact()
            )
        }
        /**
         * Like compactStatements, but when entries stay one per line, and collection items are
         * separated by a bare comma and indented with a single space.
         */
        public fun clearCompact(): PrintOptions {
            return PrintOptions(
                indentWith = "",
                separateStatementsWith = "\n",
                block = BlockPrintOptions.compact(),
                lambdas = LambdaPrintOptions.compact(),
                whenExpressions = WhenExpressionPrintOptions(
                    separateEntriesWith = "\n",
                    wrapAfterOpeningBrace = false,
                    wrapBeforeClosingBrace = false
                ),
                collectionLiteral = CollectionLiteralPrintOptions(
                    separateItemsWith = ",",
                    indentItemsWith = " ",
                    wrapAfterOpeningBrace = false,
                    wrapBeforeClosingBrace = false
                )
            )
        }
    }
}
