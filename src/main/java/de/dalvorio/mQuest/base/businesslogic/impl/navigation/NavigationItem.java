/*
 * Holds one navigation entry: a fixed id, name, type and depth level, plus two flags that can
 * change, one for the current position and one for a recent visit.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.navigation;

public class NavigationItem {

  /**
   * Both flags start false.
   */
  private boolean  youAreHere = false;
  private boolean  recentVisit = false;
  private final int itemId;
  private final String name;
  private final NavigationItemType type;
  private final int level;

  public NavigationItem(int itemId, String name, NavigationItemType type, int level) {
    this.itemId = itemId;
    this.name = name;
    this.type = type;
    this.level = level;
  }

  /**
   * The copy keeps id, name, type and level, but both flags go back to false.
   */
  public NavigationItem copy() {
    return new NavigationItem(itemId, name, type, level);
  }

  @Override
  public String toString() {
      return level + " | " + name + " |" + type;
  }

  public int getItemId() {
    return itemId;
  }

  public String getName() {
    return name;
  }

  public NavigationItemType getType() {
    return type;
  }

  public int getLevel() {
    return level;
  }

  /**
   * Returns the current-position flag.
   */
  public boolean hereIam() {
    return youAreHere;
  }

  public void setYouAreHere(boolean youAreHere) {
    this.youAreHere = youAreHere;
  }

  public boolean isRecentVisit() {
    return recentVisit;
  }

  public void setRecentVisit(boolean recentVisit) {
    this.recentVisit = recentVisit;
  }
}
