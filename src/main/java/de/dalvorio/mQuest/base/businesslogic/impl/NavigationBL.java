/*
 * Builds the fast-travel navigation menus for a survey chapter and marks positions in them.
 * findNavigationRoot picks the chapter a menu starts from. buildNavigationModel and
 * buildFreestyleAuditingNavigationModel turn the survey's questioning tree below that chapter into
 * a flat array of NavigationItem objects, using TreeBL.transform and then a TreeBL walk. The
 * transformed trees are kept in TreeBL's cache maps under a survey/item key, so each tree is built
 * once per key and reused by later builds. After a model is built, markPositionInNavigation and
 * markNavigationTrail set flags on its items from the current element and from the survey's
 * recorded trail element.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItemType;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NavigationBL {

    private final DependencyInjection di;

    public NavigationBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Check if any kind of fast travel is eligible on given element.
     * 
     * @param element
     * @param survey
     * @return true if fast travel is elegible, false otherwise
     */
    public boolean canFastTravelOn(ISurveyElement element, Survey survey) {
        // True exactly when findNavigationRoot yields a chapter, so it runs the same setting check
        // and hierarchy lookups.
        return findNavigationRoot(element, survey) != null;
    }

    /**
     * Find the first eligible element for fast travel.
     * <p>
     * If the element is an overview in the root then return its chapter.
     * 
     * @param element
     * @param survey
     * @return navigation root or null
     */
    public IBChapter findNavigationRoot(ISurveyElement element, Survey survey) {
        // With the fast-navigation-with-inspection setting off, no element has a navigation root,
        // whatever its place in the hierarchy.
        if (!SurveyModel.isFastNavigationWithInspectionEnabled(survey, di))
            return null;

        if (element == null)
            return null;

        int surveyElementId = element.getSurveyElementId();

        HierarchyBL hierarchyBL = new HierarchyBL(di);
        // An overview at root level is its own navigation root, so its chapter is returned without
        // looking at any navigation context.
        if (hierarchyBL.isOverviewInRoot(surveyElementId))
            return survey.getQuestionnaire().getChapter(surveyElementId);
        NavigationContext navigationContext = hierarchyBL.findNavigationContext(surveyElementId);

        // An element outside any overview has an invalid context and gets no root.
        if (!navigationContext.isValid())
            return null;

        // walk up through nested overviews to the outermost one
        while (true) {
            // Each pass looks up the context of the current overview itself. The loop stops at the
            // first overview whose context is not nested, so the returned chapter is the outermost
            // overview reached by this upward walk.
            NavigationContext parentNavigationContext = hierarchyBL.findNavigationContext(navigationContext.overviewId());
            if (!parentNavigationContext.isNested())
                break;

            navigationContext = parentNavigationContext;
        }

        return survey.getQuestionnaire().getChapter(navigationContext.overviewId());
    }

    public NavigationModel buildNavigationModel(IBChapter theChapter) {

        // The root item is built directly from the chapter at depth 0 and is kept apart from the
        // listed items.
        NavigationItem rootItem = new NavigationItem(theChapter.getChapterId(), theChapter.getName(), NavigationItemType.ROOT, 0);

        // The property value says which attachment scheme ("ace" or "basedata") is checked for
        // child items. If it is null, every plain child is typed NAVIGATION_CHILD.
        String fastNavigationAttachmentElementId =
                ElementPropertiesReader.getStringValue(theChapter, "questioning_chapter_fast_navigation_option_attachment_indicator",
                        null);
        SortedHashtable navigationTree = getNavigationTree(rootItem, fastNavigationAttachmentElementId);
        NavigationItem[] menuItems = listItems(navigationTree);

        NavigationModel model = new NavigationModel();

        model.setRoot(rootItem);
        model.setItems(menuItems);

        return model;
    }

    public NavigationModel buildFreestyleAuditingNavigationModel(IBChapter theChapter) {
        // Same shape as buildNavigationModel, but it uses the freestyle tree and its own cache map
        // and does no attachment check.
        NavigationItem rootItem = new NavigationItem(theChapter.getChapterId(), theChapter.getName(), NavigationItemType.ROOT, 0);
        SortedHashtable freestyleNavigationTree = getFreestyleTree(rootItem);
        NavigationModel model = new NavigationModel();

        model.setRoot(rootItem);
        model.setItems(listItems(freestyleNavigationTree));

        return model;
    }

    private NavigationItem[] listItems(SortedHashtable theTree) {
        final List items = new ArrayList();
        // The walk fixes the order of the menu array. Each visited item is added through copy(),
        // while the tree stays in the cache for later models with the same key.
        di.bl().treeBL().walk(theTree, new TreeBL.Visitor<NavigationItem>() {
            public void visit(NavigationItem item) {
                items.add(item.copy());
            }
        });

        return (NavigationItem[]) items.toArray(new NavigationItem[0]);
    }

    public String getCacheKey(int theItemId) {
        // For example, survey id 7 and item 42 give the key "7/42", so the same chapter in
        // different surveys gets separate cache entries.
        return di.model().survey().getSurveyId() + "/" + theItemId;
    }

    private SortedHashtable getNavigationTree(NavigationItem theRootItem, String theFastNavigationAttachmentElementId) {
        String tKey = getCacheKey(theRootItem.getItemId());
        Map navigationTreeCache = di.bl().treeBL().cache().navigationTree();
        SortedHashtable tree = (SortedHashtable) navigationTreeCache.get(tKey);
        // On a cache miss the tree is built and stored. Later calls with the same key return the
        // stored tree without rebuilding, even if the attachment indicator passed in differs.
        if (tree == null) {
            tree = buildTree(theRootItem, theFastNavigationAttachmentElementId);
            navigationTreeCache.put(tKey, tree);
        }
        return tree;
    }

    private SortedHashtable buildTree(NavigationItem theRootItem, final String theFastNavigationAttachmentElementId) {
        final Survey survey = di.model().survey();
        if (survey == null)
            return null;

        TreeBL treeBL = di.bl().treeBL();
        // Only the part of the result's questioning tree under the root chapter is transformed.
        SortedHashtable questioningTree =
                treeBL.getSubTree(theRootItem.getItemId(), TreeType.QUESTIONING, survey.getResult().getQuestioningTree(),
                        survey.getQuestionnaire().getChapters());

        // This setting is read once per build, and the anonymous provider below uses it for every
        // node.
        final boolean trimNodesDuringAudit = SurveyModel.trimNodesDuringAudit(survey.getQuestionnaire());
        return treeBL.transform(questioningTree, theRootItem.getItemId(), new TreeBL.TreeElementProvider() {

            public Object newNode(int theId, int theParentId, int theDepth) {
                // Returning null from newNode leaves that node out of the navigation tree.
                IBChapter element = survey.getQuestionnaire().getChapter(theId);

                if (trimNodesDuringAudit) {
                    // With trimming on, a chapter whose conditions do not match is left out before
                    // its type is worked out.
                    if (!di.bl().conditionBL().hasMatchingConditions(element, survey, false))
                        return null;
                }

                String name = null;
                NavigationItemType type = null;
                if (element == null) {
                    type = NavigationItemType.DYNAMIC_ITERATION;
                } else if (element.isDynamicChapter()) {
                    type = NavigationItemType.DYNAMIC_OVERVIEW;
                } else if (element.isChapteroverview()) {
                    name = element.getName();
                    type = NavigationItemType.NAVIGATION_OVERVIEW;
                } else {
                    name = element.getName();
                    // A plain chapter gets the attachment type only when an indicator is set and
                    // hasAttachment finds a matching task parameter.
                    if (theFastNavigationAttachmentElementId != null) {
                        type =
                                hasAttachment(element, theFastNavigationAttachmentElementId, survey) ? NavigationItemType.NAVIGATION_CHILD_WITH_ATTACHMENT
                                        : NavigationItemType.NAVIGATION_CHILD;
                    } else {
                        type = NavigationItemType.NAVIGATION_CHILD;
                    }
                }

                // A node whose name stayed null yields null instead of an item.
                if (name == null)
                    return null;

                // HTML-like tags are stripped before expressions are resolved, e.g.
                // "<b>Kitchen</b>" becomes "Kitchen".
                name = name.replaceAll("<[^>]+?>", "");
                name = resolveExpressions(name);
                return new NavigationItem(theId, name, type, theDepth);
            }

            private String resolveExpressions(String s) {
                // Null and empty names are returned unchanged without calling the expression
                // service.
                if (s != null && !"".equals(s))
                    return di.bl().expressionBL().getReplacedExpressionsText(s, survey);
                return s;
            }

            public boolean canTransformNode(int theId, int theParentId, int theDepth) {
                // TreeBL.transform is told that only depth-0 nodes can be transformed, and
                // newElement yields null for every element.
                return theDepth == 0;
            }

            public Object newElement(int theId, int theParentId, int theDepth) {
                return null;
            }
        });
    }

    private SortedHashtable getFreestyleTree(NavigationItem theRootItem) {
        String tKey = getCacheKey(theRootItem.getItemId());
        Map freestyleNavigationTree = di.bl().treeBL().cache().freestyleTree();
        SortedHashtable tree = (SortedHashtable) freestyleNavigationTree.get(tKey);
        if (tree == null) {
            tree = buildFreestyleTree(theRootItem);
            freestyleNavigationTree.put(tKey, tree);
        }
        return tree;
    }

    private SortedHashtable buildFreestyleTree(NavigationItem theRootItem) {
        final Survey survey = di.model().survey();
        if (survey == null)
            return null;

        TreeBL treeBL = di.bl().treeBL();
        SortedHashtable questioningTree =
                treeBL.getSubTree(theRootItem.getItemId(), TreeType.QUESTIONING, survey.getResult().getQuestioningTree(),
                        survey.getQuestionnaire().getChapters());

        final boolean trimNodesDuringAudit = SurveyModel.trimNodesDuringAudit(survey.getQuestionnaire());
        return treeBL.transform(questioningTree, theRootItem.getItemId(), new TreeBL.TreeElementProvider() {

            public Object newNode(int theId, int theParentId, int theDepth) {
                IBChapter element = survey.getQuestionnaire().getChapter(theId);

                String name = null;
                NavigationItemType type = null;
                // Unlike the questioning menu, null and dynamic chapters get no item here at all.
                // Only ordinary chapters and chapter overviews can appear.
                if (element != null && !element.isDynamicChapter()) {
                    if (trimNodesDuringAudit) {
                        if (!di.bl().conditionBL().hasMatchingConditions(element, survey, false))
                            return null;
                    }

                    // A chapter stays in the freestyle menu only if it, or a filtered-in leaf
                    // below it, carries the freestyle-auditing property.
                    if (!chapterSupportsFreestyleAuditing(element)) {
                        return null;
                    }

                    name = element.getName();
                    type = NavigationItemType.NAVIGATION_CHILD;
                    // Overviews still pass the freestyle check above and are then typed
                    // NAVIGATION_OVERVIEW instead of NAVIGATION_CHILD.
                    if (element.isChapteroverview()) {
                        type = NavigationItemType.NAVIGATION_OVERVIEW;
                    }
                }

                if (name == null)
                    return null;

                name = name.replaceAll("<[^>]+?>", "");
                name = resolveExpressions(name);
                return new NavigationItem(theId, name, type, theDepth);
            }

            private String resolveExpressions(String s) {
                if (s != null && !"".equals(s))
                    return di.bl().expressionBL().getReplacedExpressionsText(s, survey);
                return s;
            }

            public boolean canTransformNode(int theId, int theParentId, int theDepth) {
                return theDepth == 0;
            }

            public Object newElement(int theId, int theParentId, int theDepth) {
                return null;
            }
        });
    }

    private boolean chapterSupportsFreestyleAuditing(IBChapter theElement) {
        if (theElement == null) {
            return false;
        } else {
            // The chapter's own property is enough, so the subtree scan below is skipped.
            if (ElementPropertiesReader.getBoolValue(theElement, "ace_supports_freestyle_auditing", false))
                return true;
        }

        // A one-element array serves as a flag that the anonymous check class can set, because it
        // can only reach effectively final locals.
        final boolean[] isSubSupportingFreestyleAuditing = new boolean[] {false};

        final Survey survey = di.model().survey();
        if (survey == null)
            return false;

        final IBQuestionnaire qnnaire = survey.getQuestionnaire();

        int chapterIdToCheck = theElement.getChapterId();
        // Here the chapter list argument is null, unlike in the tree builders above.
        final SortedHashtable qTree =
                di.bl().treeBL().getSubTree(chapterIdToCheck, TreeType.QUESTIONING, survey.state().result().getQuestioningTree(),
                        null);

        // The subtree is wrapped under the chapter's own id so that the check walks it with the
        // chapter as its top node.
        SortedHashtable treeForCheck = new SortedHashtable();
        treeForCheck.put(chapterIdToCheck, qTree);

        di.bl().treeBL().applyCheckToTreeElements(treeForCheck, null, new ITreeElementCheck() {
            public boolean checkElement(int theId, int theParentId, SortedHashtable theTree, Hashtable theAttributes,
                    boolean theAtBottom) {

                // Inner nodes return true without any check; only bottom-level elements are
                // tested.
                if (!theAtBottom)
                    return true;

                // After a match has been found, every later leaf returns false without further
                // lookups.
                if (isSubSupportingFreestyleAuditing[0]) {
                    return false;
                }

                Chapter element = qnnaire.getChapter(theId);
                if (element == null) {
                    return false;
                } else {
                    // A leaf whose chapter filter condition fails does not count, even if it
                    // carries the property.
                    if (!di.bl().conditionBL().checkChapterFilterCondition(element, survey.state().result(), qnnaire))
                        return false;

                    if (element.getElementProperties() != null) {
                        if (ElementPropertiesReader.getBoolValue(element, "ace_supports_freestyle_auditing", false)) {
                            isSubSupportingFreestyleAuditing[0] = true;
                            return false;
                        }
                    }
                    return true;
                }
            }
        });

        // The result is true only if some leaf below matched; a chapter with no qualifying leaf is
        // not freestyle-capable.
        return isSubSupportingFreestyleAuditing[0];
    }

    public void markPositionInNavigation(ISurveyElement theCurrentElement, NavigationModel theMenu, Survey survey) {
        NavigationItem[] items = theMenu.getItems();

        TreeBL treeBL = di.bl().treeBL();
        // The path runs from the current element's id through its ancestors in the questioning
        // tree.
        int[] idPath =
                treeBL.getIdPathToRoot(theCurrentElement.getSurveyElementId(), survey.getResult().getQuestioningTree(), null);

        // Ids are tried in path order, and the first one with a menu item gets the flag. At most
        // one item is marked per call, so a deeper menu entry wins over its ancestors.
        for (int id : idPath) {
            for (NavigationItem item : items) {
                if (item.getItemId() == id) {
                    item.setYouAreHere(true);
                    return;
                }
            }
        }
    }

    public void markNavigationTrail(NavigationModel theMenu, Survey survey) {
        NavigationItem[] items = theMenu.getItems();

        int recentVisitElementId = survey.getNavigationTrailElementId();
        // -1 means no trail element is recorded, so nothing is marked.
        if (recentVisitElementId == -1)
            return;

        TreeBL treeBL = di.bl().treeBL();
        int[] idPath = treeBL.getIdPathToRoot(recentVisitElementId, survey.getResult().getQuestioningTree(), null);

        // As in markPositionInNavigation, only the first path id found among the items is flagged
        // as the recent visit.
        for (int id : idPath) {
            for (NavigationItem item : items) {
                if (item.getItemId() == id) {
                    item.setRecentVisit(true);
                    return;
                }
            }
        }
    }

    private String getElementIdKey(String theType) {
        // Any type other than "ace" or "basedata", including null, has no element-id property, and
        // hasAttachment then reports no attachment.
        if (theType == null)
            return null;
        if (theType.equals("ace")) {
            return "ace_element_id";
        } else if (theType.equals("basedata")) {
            return "audit_test_criterion_id";
        }
        return null;
    }

    private String getPreparationDocumentKey(String theType, String theElementId) {
        if (theType == null)
            return "";

        if (theType.equals("ace")) {
            // For example, type "ace" and element id "A7" give "ace_preparation_documents_A7".
            return "ace_preparation_documents_" + theElementId;
        } else if (theType.equals("basedata")) {
            return "evidence_" + theElementId;
        }

        return "";
    }

    private boolean hasAttachment(IBChapter theChaper, String theType, Survey theSurvey) {
        String elementKey = getElementIdKey(theType);
        if (elementKey == null)
            return false;

        // The chapter's element id is read from the property chosen by the type. Without it there
        // is nothing to look up.
        String elementId = ElementPropertiesReader.getStringValue(theChaper, elementKey, null);
        if (elementId == null)
            return false;

        String prepDocsKey = getPreparationDocumentKey(theType, elementId);
        if (theType.equals("ace")) {
            // For "ace" only an exact task parameter key counts.
            return theSurvey.getTask().getTaskParameter().containsKey(prepDocsKey);
        } else if (theType.equals("basedata")) {
            for (String key : (Set<String>) theSurvey.getTask().getTaskParameter().keySet()) {
                // For "basedata" the exact key or any key that continues with "_" counts. For
                // example, with prefix "evidence_A7", "evidence_A7_2" matches but "evidence_A70"
                // does not.
                if (key.equals(prepDocsKey) || key.startsWith(prepDocsKey + "_")) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }
}
