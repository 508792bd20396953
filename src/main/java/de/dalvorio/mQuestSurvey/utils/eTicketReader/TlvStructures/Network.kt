/*
 * Lists the networks that pick the layout SeparateDataPermissionStaticPart uses.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures

enum class Network() { MDV, ZVON, MVV }
