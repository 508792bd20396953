package de.dalvorio.mqp.qep.eval.function.logging

/**
 * Severity levels used by the `Log` functions.
 *
 * Passed to [PlatformFunctionsProvider.log] so the platform can
 * route entries to its own logging sink.
 */
enum class LogLevel { DEBUG, INFO, WARN, ERROR }
