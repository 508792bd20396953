/*
 * Holds how collection literals are laid out: the text between items, the text placed before each
 * item, and whether to break lines just inside the brackets. The companion offers three fixed
 * presets.
 */
package de.dalvorio.mqp.qep.print

public data class CollectionLiteralPrintOptions (
    val separateItemsWith: String = ",\n",
    val indentItemsWith: String = "\t",
    val wrapAfterOpeningBrace: Boolean = true, // the default wraps would result in a new line: = [ <wrapAfterOpeningBrace> [<indentWith><item><separateItemsWith>] <wrapBeforeClosingBrace> ]
    val wrapBeforeClosingBrace: Boolean = true,
) {
    companion object {
        public fun prettyPrint(): CollectionLiteralPrintOptions {
            return CollectionLiteralPrintOptions()
        }
        public fun compact(): CollectionLiteralPrintOptions {
            return CollectionLiteralPrintOptions( ",", "", false, false)
        }
        /**
         * Same as compact, except that items are separated by a comma and a space.
         */
        public fun clearCompact(): CollectionLiteralPrintOptions {
            return CollectionLiteralPrintOptions( ", ", "", false, false)
        }
    }
}
