/*
 * Pairs a root navigation item with the array of items; callers set both.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.navigation;

public class NavigationModel {

  private NavigationItem[] items;
  private NavigationItem root;

  /**
   * Valid only when a root is set and the items array is neither null nor empty. An empty array
   * counts as invalid.
   */
  public boolean isValid(){
    if (root != null && items != null && items.length > 0) {
      return true;
    }
    return false;
  }

  public NavigationItem getRoot() {
    return root;
  }

  public void setRoot(NavigationItem root) {
    this.root = root;
  }

  public NavigationItem[] getItems() {
    return items;
  }

  public void setItems(NavigationItem[] items) {
    this.items = items;
  }
}
