/*
 * Declares an empty final class that has no members or behaviour.
 */
package de.dalvorio.mQuestMobile;

public final class MQuestShellApplication_ComponentTreeDeps {
}
