/*
 * Works out ids, paths, parents, predecessors and successors in trees held as nested
 * SortedHashtable objects keyed by Integer ids, where a value that is itself a SortedHashtable
 * marks a node with children and any other value marks a leaf. Most public methods hand off to a
 * private recursive search that scans each level in index order and descends into a node before
 * its later siblings, so the first match in that depth-first order wins. Paths are collected
 * child-first while the recursion unwinds, and id 0 stands for the root above the top level. Other
 * methods walk, trim, copy or rebuild a tree through the callback interfaces declared at the end,
 * and getNext keeps its progress in a NextCache. Subtrees of questioning trees go into an id-keyed
 * cache shared by getSubTree and the cache methods, while the nested Cache holds two string-keyed
 * maps that TreeBL only exposes and clears.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Das Modell fuer Tree-Berechnungen
 */
public class TreeBL {

	/**
	 * Three-state result of isParentOfElementInTree; -1 is also the not-found value that
	 * getParentOfElementInTree and getPreviousElementId compare against.
	 */
	private static final int DID_NOT_FIND_ELEMENT= -1;
	private static final int FOUND_ELEMENT_BUT_STILL_LOOKING_FOR_PARENT= 0;
	private static final int FOUND_PARENT= 1;
	
    /**
     * Subtrees found by getSubTree for TreeType.QUESTIONING, keyed only by element id, so a hit is
     * returned whatever tree is passed later; entries stay until clearTreeCache is called with
     * that type.
     */
    private final Hashtable<Integer, Object> qningTreeElementCache= new Hashtable<Integer, Object>();

    /**
     * Two string-keyed tree maps, independent of the id cache above and reached only through
     * cache().
     */
    private final Cache cache= new Cache();

    public Cache cache() {
        return cache;
    }

    /**
     * Man sollte unbedingt nur aus einem eindeutigen Modell im Cache speichern
     */
	public void addToTreeCache(TreeType type, int id, Object treeElement) {
		// Calls with any other type are ignored, so nothing is stored for them.
		if (type == TreeType.QUESTIONING) {                
			qningTreeElementCache.put(id, treeElement);
        }
        // TODO provide additional Caches
	}

    /**
     * Returns null for any type other than QUESTIONING and for ids that are not cached.
     */
    public SortedHashtable getFromTreeCache(int id, TreeType type) {
		if (type == TreeType.QUESTIONING) {                
			return (SortedHashtable)qningTreeElementCache.get(id);
        }
        // TODO provide additional Caches
		else {
		    return null;
		}
	}

	
    public void clearTreeCache(TreeType type) {
		if (type == TreeType.QUESTIONING) {                
			qningTreeElementCache.clear();
        }
        // TODO provide additional Caches
	}
	
	/**
	 * Path from the root to the element, root first. For element 7 inside node 3 at the top level,
	 * the search yields [7, 3], 0 is appended, and the reversed array is [0, 3, 7]. If the element
	 * is not found, nothing is added, so the empty list is handed to the reversal.
	 */
	public int[] getIdPathInRoot(int elementId, SortedHashtable tree, Hashtable ldapParentTable) {
		// wurzel ist immer 0
		if (elementId == 0)
			return new int[] {0};

		List<Integer> idList= new ArrayList<Integer>();
		if (getIdPathFromElement(idList, elementId, tree, ldapParentTable, 0)) {
			idList.add(0);
        }
		return DataStructUtil.getArrayWithReversedOrder(idList);
	}

	/**
	 * Same as getIdPathInRoot, without an ldapParentTable.
	 */
	public int[] getIdPathToElement(int elementId, SortedHashtable tree) {
	    return getIdPathInRoot(elementId, tree,null);
	}
	
	/**
	 * Liefert einen int[]-Array mit IDs des Pfades vom uebergebenen 
	 * Element zum Root-Element
	 */
	public int[] getIdPathToRoot(int elementId, SortedHashtable tree,Hashtable ldapParentTable) {
		// wurzel ist immer 0
		if (elementId == 0)
			return new int[] {0};

		// Same search as getIdPathInRoot, but the list keeps its element-first order, so element 7
		// under node 3 gives [7, 3, 0].
		List<Integer> idList= new ArrayList<Integer>();
		if (getIdPathFromElement(idList, elementId, tree,ldapParentTable, 0)) {
			idList.add(0);
        }
		return DataStructUtil.getIntArrayFromCollection(idList);
	}
	/**
	 * Neither id 0 nor rootId is appended, so the array holds only ids found in the given tree,
	 * top-most first. A missing element gives an empty list to the reversal, and a null tree
	 * returns null.
	 */
	public int[] getIdPathInSubTree(int elementId, int rootId, SortedHashtable tree,Hashtable ldapParentTable) {
		if (tree == null)
			return null;

		ArrayList<Integer> idList= new ArrayList<Integer>();
		getIdPathFromElement(idList, elementId, tree,ldapParentTable, rootId);
		return DataStructUtil.getArrayWithReversedOrder(idList);
	}

	/**
	 * Visits the tree pre-order, starting with parentId 0; a null or empty tree makes no callback
	 * at all.
	 */
	public void applyCheckToTreeElements(SortedHashtable tree, Hashtable ldapParentTable, ITreeElementCheck elementCheck) {
		if (tree != null && !tree.isEmpty()) {
			walkThroughTheForest(tree, ldapParentTable, elementCheck, 0);
		}
	}

	/**
	 * Returns the value stored under elementId, taken from the questioning cache when present.
	 * Otherwise it is searched with getElementInTree and stored through addToTreeCache, which
	 * keeps it only for QUESTIONING. elementId must name a node, since the value is cast to
	 * SortedHashtable.
	 */
	public SortedHashtable getSubTree(int elementId, TreeType type, SortedHashtable tree,Hashtable ldapParentTable) {
		if (tree != null) {
			if (type == TreeType.QUESTIONING) {                
				Object cached= qningTreeElementCache.get(elementId);
                if (cached != null) {
					return (SortedHashtable) cached;
				}
			}
			Object found= getElementInTree(elementId, tree,ldapParentTable, 0);
			if (found != null) {
				addToTreeCache(type, elementId, found);
				return (SortedHashtable) found;
			}
		}
		return null;
	}

	/**
	 * True for leaves and nodes alike, because getElementInTree returns whatever value is stored
	 * under the id.
	 */
	public boolean elementExists(int elementId, SortedHashtable tree) {
		if (tree == null)
			return false;

		Object found= getElementInTree(elementId, tree,null, -1);
		return found != null;
	}

	/**
	 * Removes the first match in depth-first order, from whichever level holds it, and returns its
	 * value or null. The subtree of a removed node goes with it.
	 */
	public Object removeElement(int elementId, SortedHashtable tree) {
		if (tree == null)
			return null;

		return removeElementInTree(elementId, tree);
	}

	/**
	 * Liefert eine Liste mit den IDs der Elternknoten des Elementes mit der uebergebenen Id,
	 * der naechste Elternknoten zuerst; null, wenn das Element nicht gefunden wird
	 */
    public List<Integer> getParentNodeList(int elementId, SortedHashtable tree, Hashtable ldapParentTable) {
		List<Integer> idList= new ArrayList<Integer>();
		// The path runs from the element up to its top-level ancestor. remove(0) takes index 0
		// (the int overload), which is the element itself, so a top-level element yields an empty
		// list and the root 0 never appears.
		if (getIdPathFromElement(idList, elementId, tree, ldapParentTable, 0)) {
			// Das Element selbst entfernen
			idList.remove(0);
			return idList;
		} else {
            return null;
        }
	}

    /**
     * Liefert die Id des Vater-Elements, Rueckgabe ist -1, wenn kein Vater gefunden wird
     */
	public int getParent(int elementId, SortedHashtable tree, Hashtable ldapParentTable) {
        // Top-level elements get 0, the parentId the search starts with; -1 means the id was not
        // found.
        return getParentOfElementInTree(elementId, tree, ldapParentTable, 0);
	}
	
	/**
	 * Prueft, ob der Knoten mit parentId ein Vorfahre des Elementes mit der uebergebenen Id ist
	 */
    public boolean isParent(int elementId,int parentId, SortedHashtable tree, Hashtable ldapParentTable) {
        // The recursion reports FOUND_PARENT once the level holding the element, or any level it
        // unwinds through, has potentialParentId as its parentId. For element 7 in node 3,
        // isParent(7, 3) matches at the level of 3 and isParent(7, 0) matches back at the top
        // level. isParent(3, 3) is false because 3 sits under parentId 0.
        return isParentOfElementInTree(elementId,parentId, tree, ldapParentTable, 0)==FOUND_PARENT;
	}
    
    /**
     * Prueft, ob potentialParentId auf dem Pfad vom Element zur Wurzel liegt
     */
    public boolean isNodeParent(int elementId, int potentialParentId,SortedHashtable tree) {
        // The path built below includes the element itself, so this check keeps an element from
        // counting as its own parent.
        if (elementId == potentialParentId)
            return false;
    
        List<Integer> idList= new ArrayList<Integer>();
        if (getIdPathFromElement(idList, elementId, tree, null, 0)) {
            // Root 0 is added only when the element is found, so a missing element gives an empty
            // list and false.
            idList.add(0);
        }
        return idList.contains(potentialParentId);                
    }

	/**
	 * Liefert die Id des vorgaengers des Elementes mit der angegebenen Id
	 * @return die Id des Elternknotens, wenn es keinen Vorgaenger auf gleicher Ebene gibt;
	 *         -1, wenn das Element nicht gefunden wird
	 */
	public int getPreviousElementIdInTree(int elementId, SortedHashtable tree, Hashtable ldapParentTable) {
        // Starts with parentId 0, so the first element of the top level returns 0.
        return getPreviousElementId(elementId, tree, ldapParentTable, 0);
	}

	/**
	 * Depth-first search that scans this level in index order and descends into each node before
	 * its later siblings. On success the element is added first, and each enclosing node is added
	 * as the recursion unwinds, so the list reads from the element to its top-level ancestor. On
	 * failure nothing is added, and parentId is only passed on to isTreeNode.
	 */
	private boolean getIdPathFromElement(List<Integer> idList, int elementId, SortedHashtable tree, Hashtable ldapParentTable, int parentId) {
		for (int i= 0; i < tree.size(); i++) {
			Object currentId= tree.getKeyAt(i);
			if (((Integer)currentId).intValue() == elementId) {
                idList.add((Integer)currentId);
				return true;
			}
			if(isTreeNode(tree, (Integer)currentId, parentId, ldapParentTable)) {
                SortedHashtable nextTree= (SortedHashtable)tree.getElementAt(i);
				if (getIdPathFromElement(idList, elementId, nextTree,ldapParentTable, ((Integer)currentId).intValue())) {
                    idList.add((Integer)currentId);
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Returns the value of the first key equal to elementId in depth-first order, or null.
     */
    private Object getElementInTree(Integer elementId, SortedHashtable tree, Hashtable ldapParentTable, int parentId) {
		Integer currentId= Integer.valueOf(-1);

		for (int i= 0; i < tree.size(); i++) {
			currentId= (Integer)tree.getKeyAt(i);
			if (currentId.intValue() == elementId.intValue()) {
				return tree.get(currentId);
			}
			if(isTreeNode(tree, currentId, -1, null)) {
				Object found= getElementInTree(elementId, (SortedHashtable)tree.get(currentId),null, -1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns right after the removal, so the loop never goes on over indices shifted by it.
	 */
	private Object removeElementInTree(Integer elementId, SortedHashtable tree) {
		Integer currentId= null;

		for (int i= 0; i < tree.size(); i++) {
			currentId= (Integer)tree.getKeyAt(i);
			if (currentId.intValue() == elementId.intValue()) {
				return tree.remove(currentId);
			}
			if(isTreeNode(tree, currentId, -1, null)) {
				Object found= removeElementInTree(elementId, (SortedHashtable)tree.get(currentId));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
    /**
     * Each recursive call passes the current key as parentId, so when childId is met the id of the
     * enclosing node is returned; the first match in depth-first order wins.
     */
    private int getParentOfElementInTree(int childId,
			SortedHashtable tree, Hashtable ldapParentTable, int parentId) {
		Integer currentId= Integer.valueOf(-1);

		for (int i= 0; i < tree.size(); i++) {
				
			currentId= (Integer)tree.getKeyAt(i);
			if (currentId.intValue() == childId) {
				return parentId;
			}
			if(isTreeNode(tree, currentId.intValue(), parentId, ldapParentTable)) {
				int found= getParentOfElementInTree(childId, (SortedHashtable)tree.get(currentId),ldapParentTable, currentId.intValue());
				if (found != DID_NOT_FIND_ELEMENT) {
					return found;
				}
			}
		}
		return -1;
	}
    /**
     * Returns FOUND_PARENT; FOUND_ELEMENT_BUT_STILL_LOOKING_FOR_PARENT when the element was found
     * but potentialParentId has not yet matched a parentId; or DID_NOT_FIND_ELEMENT.
     */
    private int isParentOfElementInTree(int childId, int potentialParentId,SortedHashtable tree, Hashtable ldapParentTable, int parentId) {
        Integer currentId= Integer.valueOf(-1);
    
        for (int i= 0; i < tree.size(); i++) {
                
            currentId= (Integer)tree.getKeyAt(i);
            if (currentId.intValue() == childId) {
                return potentialParentId==parentId?FOUND_PARENT:FOUND_ELEMENT_BUT_STILL_LOOKING_FOR_PARENT;
            }
            if(isTreeNode(tree, currentId.intValue(), parentId, ldapParentTable)) {
                int found= isParentOfElementInTree(childId,potentialParentId, (SortedHashtable)tree.get(currentId),ldapParentTable, currentId.intValue());
                // While unwinding, each enclosing level gets one more chance to match its own
                // parentId against potentialParentId.
                if (found == FOUND_PARENT) {
                    return FOUND_PARENT;
                } else if (found==FOUND_ELEMENT_BUT_STILL_LOOKING_FOR_PARENT) {
                    return potentialParentId==parentId?FOUND_PARENT:FOUND_ELEMENT_BUT_STILL_LOOKING_FOR_PARENT;
                }
            }
        }
        return DID_NOT_FIND_ELEMENT;
    }

	/**
	 * Searches like getParentOfElementInTree but answers with the key before the element on its
	 * own level, via getPreviousKey.
	 */
	private int getPreviousElementId(int elementId, SortedHashtable tree, Hashtable ldapParentTable, int parentId) {
		Integer currentId= Integer.valueOf(-1);

		for (int i= 0; i < tree.size(); i++) {
			currentId= (Integer)tree.getKeyAt(i);
			// Example: on a level with keys 4 and 9 under node 3, element 9 yields 4 and element 4
			// yields 3.
			if (currentId.intValue() == elementId) {
				// Erste Id ist Sonderfall
				Integer previousId= (Integer)tree.getPreviousKey(currentId);
                //wenn keine previousId vorhanden, wird die parentId zurueckgegeben
                return previousId!=null?previousId:parentId; 
			}
			if(isTreeNode(tree, currentId.intValue(), parentId, ldapParentTable)) {
				int found= getPreviousElementId(elementId, (SortedHashtable)tree.get(currentId), ldapParentTable, currentId);
				if (found != DID_NOT_FIND_ELEMENT) {
					return found;
				}
			}
		}
		return -1;
	}

	/**
	 * Pre-order walk. The check sees each key with its parentId, its level and the node flag, and
	 * its answer decides whether the children of a node are visited.
	 */
	private void walkThroughTheForest(SortedHashtable tree, Hashtable ldapParentTable, ITreeElementCheck elementCheck, int parentId) {
        Integer currentId= Integer.valueOf(-1);
		for (int i= 0; i < tree.size(); i++) {
			currentId= (Integer)tree.getKeyAt(i);
            final boolean isNode= isTreeNode(tree, currentId.intValue(), parentId, ldapParentTable);
            boolean deliverChilds= elementCheck.checkElement(currentId, parentId, tree, ldapParentTable, isNode);
			if(isNode && deliverChilds)
			    walkThroughTheForest((SortedHashtable)tree.get(currentId), ldapParentTable, elementCheck, currentId);
		}
	}

    /**
     * A null or empty tree makes no listener call.
     */
    public void traverseTree(SortedHashtable tree,TraverseListener listener) {
        if (tree == null || tree.isEmpty())
            return;

        traverse(tree, listener);
    }

    /**
     * Each node gets exactly one willEnterNode and one didLeaveNode call, the leave call coming
     * after its children whether or not they were entered. Leaves only get visitLeaf.
     */
    private void traverse(SortedHashtable tree, TraverseListener listener) {
        Integer currentId= Integer.valueOf(-1);
        for (int i= 0; i < tree.size(); i++) {
            currentId= (Integer)tree.getKeyAt(i);
            boolean isNode= isTreeNode(tree, currentId, -1, null);
            
            boolean willEnterNode= false;
            if (isNode) {
                willEnterNode= listener.willEnterNode(currentId);
            } else {
                listener.visitLeaf(currentId);
            }
            
            if (willEnterNode) {
                traverse((SortedHashtable)tree.get(currentId), listener);
            }
            
            if (isNode) {
                listener.didLeaveNode(currentId);
            }
        }
    }

    /**
     * Trims a tree, starting with the last element of each level.
     * Subtrees are only entered if the check does not trim their node.
     */
    public void trimTheTree(SortedHashtable tree, Hashtable ldapParentTable, int parentId, TrimCheck check) {
        // Walks this level from the last index down to 0, so removing the current entry or later
        // ones would not shift the indices still to visit. The tree itself is not changed here.
        for (int i= tree.size() - 1; i >= 0; i--) {
            Integer currentId= (Integer)tree.getKeyAt(i);
            final boolean isNode= isTreeNode(tree, currentId, parentId, ldapParentTable);
            boolean trim= check.trim(currentId, parentId, isNode);
            if (isNode && ! trim) {
                trimTheTree((SortedHashtable)tree.get(currentId), ldapParentTable, currentId, check);
            }
            // After index 0, the last one this loop reaches, the whole level and the subtrees
            // entered below it are done. So didCheckNode reports the parent once per level, and an
            // empty level never reports.
            if (i == 0) {
                check.didCheckNode(parentId);
            }
        }
    }

    /**
     * Implementiert einen Algorithmus der den naechsten Knoten im (geordneten) Tree ermittelt.
     * Ist die Konfiguration durch das predecessorId nicht eindeutig, so wird der erste gefundene Knoten genommen.
     * Es wird versucht in aufsteigenden Nodes zu suchen, sofern die Methode des NextCheck ihn dort hinfuehrt.
     * @return die Id des naechsten Knotens oder -1, wenn keiner gefunden wurde
     */
    public int getNext(SortedHashtable parent, NextCache cache, NextCheck check) {
        // The NextCache state splits the scan into three phases: before the predecessor is
        // reached, nodes are only descended into; at the predecessor the cache is marked; after
        // it, each key is offered to the check as a candidate. Example: tree {1: leaf, 2: {5:
        // leaf, 6: leaf}, 3: leaf} with predecessor 5. Key 1 is skipped, node 2 is descended, 5 is
        // remembered, and 6 goes to proceedOnElementCandidate. If that answers PROCEED, the
        // subtree returns -1, node 2 goes to proceedOnParentNodeCandidate, and on PROCEED key 3 is
        // offered next.
        for (int i= 0; i < parent.size(); i++) {
            Integer currentId= (Integer)parent.getKeyAt(i);

            if (currentId != null) {
                if (currentId.intValue() == cache.predecessor()) {
                    cache.remember();
                    
                    // if tree node, proceed to next-node-search in subtree, and then to deeper levels
                    if(isNode(parent, currentId)) {
                        SortedHashtable nextTree= (SortedHashtable)parent.get(currentId);
                        if (check.enterPredecessorWhenNode()) {
                            // The subtree result is returned as it is; a -1 from it ends this
                            // level too, so later siblings of the predecessor are not offered
                            // here.
                            return getNext(nextTree, cache, check);
                        }
                    }
                } else if (cache.foundPredecessor()) {

                    if(isNode(parent, currentId)) {
                        
                        // PROCEED_IN returns the subtree search directly. PROCEED_UP returns -1 so
                        // the enclosing level can offer its node through
                        // proceedOnParentNodeCandidate.
                        NextCheck.Result result= check.proceedOnNodeCandidate(currentId);
                        if (result == NextCheck.Result.SUCCESS)
                            return currentId;
                        if (result == NextCheck.Result.PROCEED) {
                            // do nothing, proceed
                        } else if (result == NextCheck.Result.PROCEED_UP) {
                            // goto a level up
                            return -1;
                        } else if (result == NextCheck.Result.PROCEED_IN) {
                            return getNext((SortedHashtable)parent.get(currentId), cache, check);
                        }
                    } else {

                        // Only SUCCESS stops at a leaf; any other answer moves on like PROCEED.
                        NextCheck.Result result= check.proceedOnElementCandidate(currentId);
                        if (result == NextCheck.Result.PROCEED) {
                            // do nothing, proceed
                        } else if (result == NextCheck.Result.SUCCESS) {
                            return currentId;
                        }
                    }
                } else {
                    // try descend the tree
                    if(isNode(parent, currentId)) {
                        // If the predecessor lay inside this subtree, foundPredecessor is now set
                        // even though -1 came back, which leads to the parent-node check below.
                        int found = getNext((SortedHashtable)parent.get(currentId), cache, check);
                        if (found != -1) {
                            return found;
                        } else {
                            // we finished a subtree, but no successor has been found ...
                            if (cache.foundPredecessor()) {

                                // SUCCESS picks the enclosing node itself, PROCEED_UP passes -1
                                // further up, and any other answer continues with the next
                                // sibling.
                                NextCheck.Result result= check.proceedOnParentNodeCandidate(currentId);
                                if (result == NextCheck.Result.SUCCESS) {
                                    return currentId;
                                } else if (result == NextCheck.Result.PROCEED) {
                                    // do nothing, proceed
                                } else if (result == NextCheck.Result.PROCEED_UP) {
                                    // goto a level up
                                    return -1;
                                }
                            }
                        }
                    }
                }
                
            }
            
        }
        // -1 when the predecessor was not met or no candidate on this level succeeded.
        return -1;
    }

    /***
     * Walks a tree (= ordered nested Hashtable) recursive. Values are ignored, only keys are visited.
     */
    public <Key> void walk(final SortedHashtable aRootNode, final Visitor<Key> aVisitor) {
        // Visits every key before its children; the key is cast unchecked to Key, and only values
        // that are SortedHashtable are descended into.
        for (int i= 0; i < aRootNode.size(); i++) {
            final Key key= (Key)aRootNode.getKeyAt(i);
            aVisitor.visit(key);
            Object mightBeTree= aRootNode.get(key);
            if (mightBeTree instanceof SortedHashtable) {
                walk((SortedHashtable)mightBeTree, aVisitor);
            }
        }
    }

    /**
     * Diese Methode baut aus dem Tree rekursiv einen neuen Tree auf; Knoten und Elemente
     * werden dabei vom Provider erzeugt.
     */
    public SortedHashtable transform(SortedHashtable tree, int rootId, TreeElementProvider provider) {        
        // Starts at depth 0. The provider gets ids of the source tree, while the keys of the new
        // tree are whatever the provider returns.
        SortedHashtable target= new SortedHashtable();
        transformTree(tree, target, rootId, Integer.valueOf(0), provider);
        return target;
    }
    
    /**
     * nodeCount and elementCount are kept per level: canTransformNode sees how many nodes of this
     * level were accepted and how many leaves came before the current key, for example 0 and 0 for
     * a level whose first key is a node. A refused node is skipped together with its whole
     * subtree.
     */
    private void transformTree (SortedHashtable tree, SortedHashtable target, int rootId, Integer protectionLevel, TreeElementProvider provider) {
        int nodeCount = 0;
        int elementCount = 0;
        for (int i = 0; i < tree.size(); i++) {
            Integer currentId = (Integer) tree.getKeyAt(i);
            if (isTreeNode(tree,currentId, rootId,null)) {
                final boolean canTransformNode= provider.canTransformNode(currentId, nodeCount, elementCount);
                if (canTransformNode) {
                    nodeCount++;
                    // transformation auf Element ist erforderlich
                    SortedHashtable subTree = new SortedHashtable();
                    // protectionLevel is the depth: 0 at the top and one more for each accepted
                    // node below.
                    Object newNode= provider.newNode(currentId, rootId, protectionLevel);
                    // When newNode returns null, the subtree is still built and the provider is
                    // still called for its descendants, but the subtree is not attached to target.
                    if (newNode != null) { // aus welchem Grund auch immer kann null zurueckgegeben werden
                        target.put(newNode, subTree);
                    }
                    
                    Integer childLevel= Integer.valueOf(protectionLevel.intValue() + 1);
                    transformTree((SortedHashtable)tree.get(currentId), subTree, currentId, childLevel, provider);
                    // Sets protectionLevel back to its own value, so later siblings keep the same
                    // depth.
                    protectionLevel= Integer.valueOf(childLevel.intValue() - 1);
                }
            } else {
                elementCount++;
                Object newElement= provider.newElement(currentId, rootId, protectionLevel);
                if (newElement != null) { // aus welchem Grund auch immer kann null zurueckgegeben werden
                    // A leaf is stored with the provider's object as both key and value.
                    target.put(newElement, newElement);
                }
            }
        }
    }

    /**
     * Builds new tables for every level; leaf values are put into the copy as they are.
     */
    public SortedHashtable deepCopy(SortedHashtable source) {
        SortedHashtable target = new SortedHashtable();
        deepCopy(source, target);
        return target;
    }

    private void deepCopy(SortedHashtable source, SortedHashtable target) {
        for (int i = 0; i < source.size(); i++) {
            Integer currentId = (Integer) source.getKeyAt(i);
    
            Object elementAtId= source.getElementAt(i);
            if (isTreeNode(source, currentId, -1,null)) {
                SortedHashtable sourceSubTree = (SortedHashtable)elementAtId;
                SortedHashtable targetSubTree = new SortedHashtable();
                deepCopy(sourceSubTree, targetSubTree);
                target.put(currentId, targetSubTree);
            } else {
                target.put(currentId, elementAtId);
            }
        }
    }

    /**
     * Tests if the tree element is a sub tree or not.
     * 
     * @param tree
     * @param treeElementKey
     * @return true, if the tree element is a subtree
     */

    private boolean isNode(SortedHashtable tree, Integer treeElementKey) {
        
        return isTreeNode(tree, treeElementKey, -1, null);
        
    }

    /**
     * A key counts as a node exactly when its value is a SortedHashtable; the decision rests on
     * that value alone.
     */
    private boolean isTreeNode(SortedHashtable tree, Integer treeElementKey, int parentId,Hashtable ldapParentTable) {
       	boolean hasSubTree=false;
    	Object mightBeTree = tree.get(treeElementKey);
    	if (mightBeTree instanceof SortedHashtable)
    		hasSubTree=true;
        return hasSubTree;
    }
    
    /**
     * Callbacks of traverse; willEnterNode answers whether to descend into the node.
     */
    public interface TraverseListener {
        boolean willEnterNode(int id);

        void didLeaveNode(int id);
        
        void visitLeaf(int id);
    }

    /**
     * Callbacks of trimTheTree: trim is asked for every key, and a true answer for a node keeps
     * trimTheTree out of its subtree.
     */
    public interface TrimCheck {
        boolean trim(int nodeId, int parentId, boolean isNode);
        
        void didCheckNode(int parentId);
    }

    /**
     * Callbacks of transform: canTransformNode gets the counts of accepted nodes and of leaves on
     * the current level, and a null from newNode or newElement leaves that entry out of the
     * target.
     */
    public interface TreeElementProvider  {

        boolean canTransformNode(int nodeId, int processedCount, int leafCount);
        
        Object newNode(int nodeId, int parentId, int protectionLevel);

        /**
         * This method creates a new tree element.
         */
        Object newElement(int nodeId, int parentId, int protectionLevel);
    }

    /**
     * Two String-keyed maps of trees; clear and clearKey act on both maps.
     */
    public static class Cache {
        private final Map<String, SortedHashtable> navigationTree= new HashMap<String, SortedHashtable>();
        private final Map<String, SortedHashtable> freestyleTree= new HashMap<String, SortedHashtable>();

        public Map<String, SortedHashtable> navigationTree() {
            return navigationTree;
        }

        public Map<String, SortedHashtable> freestyleTree() {
            return freestyleTree;
        }

        public void clear() {
            navigationTree.clear();
            freestyleTree.clear();
        }

        public void clearKey(String key) {
            navigationTree.remove(key);
            freestyleTree.remove(key);
        }
    }

    /**
     * Per-search state for getNext: foundPredecessor is only ever set, never reset, so a NextCache
     * serves one search; reusing it makes getNext treat keys as following the predecessor from the
     * start.
     */
    public static class NextCache {
        private boolean foundPredecessor= false;
        private final int predecessor;

        public NextCache(int predecessor) {
            this.predecessor= predecessor;
        }

        int predecessor() {
            return predecessor;
        }

        void remember() {
            foundPredecessor= true;
        }

        boolean foundPredecessor() {
            return foundPredecessor;
        }
    }

    /**
     * Answers for getNext: SUCCESS picks the id, PROCEED moves to the next sibling, PROCEED_UP
     * returns -1 to the enclosing level, and PROCEED_IN descends into a node candidate but
     * elsewhere acts like PROCEED.
     */
    public interface NextCheck {
        public enum Result {
            PROCEED,
            PROCEED_IN,
            PROCEED_UP,
            SUCCESS
        }

        /**
         * Determines if a subtree of the predecessor element should be searched for a successor.
         * @return Outcome of the decision.
         */
        boolean enterPredecessorWhenNode();

        Result proceedOnElementCandidate(int id);

        Result proceedOnNodeCandidate(int predecessor);

        Result proceedOnParentNodeCandidate(int parentId);
    }

    /**
     * A visitor for nodes from a tree (= ordered nested Hashtables with key objects for all levels). 
     */
    interface Visitor<T> {
        /**
         * Called by walk once per key, parents before their children.
         */
        void visit(T aNode);
    }
}
