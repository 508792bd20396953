/*
 * Lists the output variables of audit and scoped scoring, and builds the name each one is stored
 * under from the constant's name, an id and an optional multi-audit key.
 */
package de.dalvorio.mqp.qep.eval.function.audit

enum class SurveyScore {
    AuditScoreIntermediateOutput,
    AuditScoreOutput,
    AuditScoreOutputCheck,
    AuditPassOutput,
    AuditClassificationOutput,
    AuditScoreDisplayOutput,
    AuditScoreLabelOutput,
    AuditScoreAuditLabelOutput,
    ScopedScoreIntermediateOutput,
    ScopedScoreOutput,
    ScopedPassOutput,
    ScopedClassificationOutput,
    ScopedScoreDisplayOutput,
    ScopedScoreLabelOutput,
    AuditControlOutput;

    @Suppress("MemberVisibilityCanBePrivate")
    fun varName(id: String = "", multiAuditKey: String? = null): String {
        // With no key the suffix is empty; key "B" becomes "xB", so
        // AuditScoreOutput.varName(multiAuditKey = "B") gives "AuditScoreOutputxB".
        val key = if (multiAuditKey == null) "" else "x${multiAuditKey}"

        return when (this) {
            // Intermediate outputs ignore the key and always append "x" plus the id, even when the
            // id is empty.
            AuditScoreIntermediateOutput -> "${name}x${id}"
            AuditScoreOutput -> "${name}${key}"
            AuditScoreOutputCheck -> "${name}${key}"
            AuditPassOutput -> "${name}${key}"
            // Classification outputs take both the key and the id: key "B" with id "7" gives
            // "AuditClassificationOutputxBx7".
            AuditClassificationOutput -> "${name}${key}x${id}"
            AuditScoreDisplayOutput -> "${name}${key}"
            AuditScoreLabelOutput -> "${name}${key}"
            AuditScoreAuditLabelOutput -> "${name}${key}"
            ScopedScoreIntermediateOutput -> "${name}x${id}"
            ScopedScoreOutput -> "${name}${key}"
            ScopedPassOutput -> "${name}${key}"
            ScopedClassificationOutput -> "${name}${key}x${id}"
            ScopedScoreDisplayOutput -> "${name}${key}"
            ScopedScoreLabelOutput -> "${name}${key}"
            // The control output ignores both arguments.
            AuditControlOutput -> "$name"
        }
    }
}
