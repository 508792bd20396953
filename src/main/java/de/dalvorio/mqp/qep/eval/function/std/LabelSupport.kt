/*
 * Declares a class with no members, fields or behaviour of its own.
 */
package de.dalvorio.mqp.qep.eval.function.std

class LabelSupport {}
