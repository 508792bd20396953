/*
 * The kinds of entry a NavigationItem can carry.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.navigation;

public enum NavigationItemType {
  ROOT,
  NAVIGATION_OVERVIEW,
  NAVIGATION_CHILD,
  NAVIGATION_CHILD_WITH_ATTACHMENT,
  DYNAMIC_OVERVIEW,
  DYNAMIC_ITERATION,
  PRESET_ITERATION
}
