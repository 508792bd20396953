package de.dalvorio.mqp.qep.print

public data class LambdaPrintOptions (
    val separateStatementsWith: String = "\n",
    val wrapAfterOpeningBrace: Boolean = true, // the default wraps would result in a new line: { <wrapAfterOpeningBrace> [...]; <wrapBeforeClosingBrace> }
    val wrapBeforeClosingBrace: Boolean = true,
) {
    companion object {
        public fun prettyPrint(): LambdaPrintOptions {
            return LambdaPrintOptions()
        }
        public fun compact(): LambdaPrintOptions {
            // Arguments are positional: ";" separates statements and neither brace wraps.
            return LambdaPrintOptions( ";", false, false)
        }
    }
}
