/*
 * Memberless marker interface; ConjunctionExpression and DisjunctionExpression both implement it.
 */
package de.dalvorio.mqp.qep.ast.expression

interface BooleanExpression
