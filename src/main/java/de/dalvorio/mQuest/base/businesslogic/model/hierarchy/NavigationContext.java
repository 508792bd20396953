/*
 * Hierarchy context pairing a chapter overview with one branch chapter under it. Ids come from the
 * two chapter ids, or -1 when missing, while validity and nesting compare survey element ids.
 */
package de.dalvorio.mQuest.base.businesslogic.model.hierarchy;

import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class NavigationContext implements HierarchyContext {

    private IBChapter overview;
    private IBChapter branch;

    private NavigationContext() {
    }

    /**
     * Both chapters stay null, so both ids are -1 and isValid and isNested return false.
     */
    public static NavigationContext invalid() {
        return new NavigationContext();
    }

    public NavigationContext(IBChapter overview, IBChapter branch) {
        this.overview = overview;
        this.branch = branch;
    }

    /**
     * Nested means the branch is itself a chapter overview, checked only after isValid so null
     * chapters are never touched.
     */
    public boolean isNested() {
        return isValid() && this.branch.isChapteroverview();
    }

    public boolean isNestedOn(ISurveyElement element) {
        return isNested() && element.getSurveyElementId() == this.branch.getSurveyElementId();
    }

    /**
     * Unlike contextId there is no -1 fallback, so the overview must not be null; the same holds
     * for branch in branchId.
     */
    public int overviewId() {
        return this.overview.getSurveyElementId();
    }

    public int branchId() {
        return this.branch.getSurveyElementId();
    }

    public IBChapter getOverview() {
        return overview;
    }

    public IBChapter getBranch() {
        return branch;
    }

    @Override
    public Type type() {
        return Type.NAVIGATION;
    }

    @Override
    public int contextId() {
        return overview != null ? overview.getChapterId() : -1;
    }

    @Override
    public int subContextId() {
        return branch != null ? branch.getChapterId() : -1;
    }

    @Override
    public boolean isValid() {
        // The branch must be a direct child: its parent id equals the overview's survey element
        // id.
        return overview != null && branch != null && this.overview.isChapteroverview() && this.branch.getParentId() == this.overview.getSurveyElementId();
    }

    @Override
    public boolean equals(HierarchyContext context) {
        return context != null && context.contextId() == contextId() && context.subContextId() == subContextId();
    }
}
