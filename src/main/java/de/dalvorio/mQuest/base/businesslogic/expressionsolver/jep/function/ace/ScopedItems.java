/*
 * Expands one object into per-scope maps: splitByScope copies the input once for each of its
 * listed scopes that is known, and processMissingScopes then gives every known scope that got no
 * copy a copy of the defaults. The two calls share missingScopes, so splitByScope must run first,
 * or every scope counts as missing.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents elements from "scopedTypedObject" function, one item per scope.
 * 
 */
public class ScopedItems {
  private Set<String> allScopes;
  private List<Map<String, Object>> items;
  private Set<String> missingScopes; // scopes not found in the data
  
  public ScopedItems(Set<String> allScopes) {
    this.allScopes = allScopes;
    this.items = new ArrayList<Map<String, Object>>();
    // Starts as a copy of all scopes so that splitByScope can strike out each one it finds.
    this.missingScopes = new HashSet<String>(allScopes);
  }
  
  public void splitByScope(Map<String, Object> details) {
    List<Map<String, Object>> scopedDetails = new ArrayList<Map<String, Object>>();

    // handle scopes
    Object scopesObject = details.get("scopes");
    // Stays empty when "scopes" is absent or is neither an array nor a List, so no items are added
    // and every scope remains missing.
    Object[] scopesObjectArr = new Object[0];
    if (scopesObject instanceof Object[]) {
      scopesObjectArr = (Object[])scopesObject;
    } else if (scopesObject instanceof List) {
      scopesObjectArr = ((List)scopesObject).toArray(new Object[0]);
    }
    // Example: allScopes {a,b} and details {v:5, scopes:[a,z]} give one item {v:5, scope:a}; z is
    // skipped and b stays missing.
    for (Object scope: scopesObjectArr) {
      if (allScopes.contains(scope)) {
        HashMap<String, Object> scopedDetail = new HashMap<String, Object>(details);
        scopedDetail.put("scope", scope);
        scopedDetail.remove("scopes");
        scopedDetails.add(scopedDetail);
        missingScopes.remove(scope);
      }
    }
    items.addAll(scopedDetails);
  }
  
  public void processMissingScopes(Map<String, Object> defaults) {
    for (String missingScope: missingScopes) {
      HashMap<String, Object> scopedDetail = new HashMap<String, Object>(defaults);
      scopedDetail.put("scope", missingScope);
      items.add(scopedDetail);
    }
  }

  public void add(Map<String, Object> item) {
    items.add(item);
  }

  public List<Map<String, Object>> getItems() {
    return items;
  }

  public Set<String> getAllScopes() {
    return allScopes;
  }

  public Set<String> getMissingScopes() {
    return missingScopes;
  }
}
