package de.dalvorio.mqp.qep.print

public data class BlockPrintOptions (
    val separateStatementsWith: String = "\n",
    val wrapAfterOpeningBrace: Boolean = true, // the default wraps would result in a new line: { <wrapAfterOpeningBrace> [...]; <wrapBeforeClosingBrace> }
    val wrapBeforeClosingBrace: Boolean = true,
) {
    companion object {
        public fun prettyPrint(): BlockPrintOptions {
            return BlockPrintOptions()
        }
        public fun compact(): BlockPrintOptions {
            // Arguments are positional, so ";" becomes the statement separator and both brace
            // wraps are turned off.
            return BlockPrintOptions( ";", false, false)
        }
    }
}
