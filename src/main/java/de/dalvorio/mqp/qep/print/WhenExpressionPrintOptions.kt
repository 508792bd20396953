/*
 * Holds the layout for when expressions: the text between entries and whether to wrap inside the
 * braces, with pretty and compact presets.
 */
package de.dalvorio.mqp.qep.print

public data class WhenExpressionPrintOptions (
    val separateEntriesWith: String = "\n",
    val wrapAfterOpeningBrace: Boolean = true, // the default wraps would result in a new line: { <wrapAfterOpeningBrace> [...]; <wrapBeforeClosingBrace> }
    val wrapBeforeClosingBrace: Boolean = true,
) {
    companion object {
        public fun prettyPrint(): WhenExpressionPrintOptions {
            return WhenExpressionPrintOptions()
        }
        public fun compact(): WhenExpressionPrintOptions {
            // Entries are joined by semicolons, with no wraps inside the braces.
            return WhenExpressionPrintOptions( ";", false, false)
        }
    }
}
