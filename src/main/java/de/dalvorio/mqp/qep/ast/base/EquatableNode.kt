package de.dalvorio.mqp.qep.ast.base

/**
 * Marker interface for nodes.
 */
interface EquatableNode
