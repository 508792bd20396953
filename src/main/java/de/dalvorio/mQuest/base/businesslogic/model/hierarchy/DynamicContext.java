/*
 * Hierarchy context for one iteration of a dynamic chapter, pairing the chapter with that
 * iteration. The context id is the chapter id and the sub-context id is the iteration id, each -1
 * when missing.
 */
package de.dalvorio.mQuest.base.businesslogic.model.hierarchy;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

public class DynamicContext implements HierarchyContext {

    private IBChapter overview;
    private DynamicChapterIteration iteration;

    private DynamicContext() {
    }

    /**
     * Both fields stay null, so both ids are -1 and isValid returns false.
     */
    public static DynamicContext invalid() {
        return new DynamicContext();
    }

    public DynamicContext(IBChapter overview, DynamicChapterIteration iteration) {
        this.overview = overview;
        this.iteration = iteration;
    }

    @Override
    public Type type() {
        return Type.DYNAMIC;
    }

    @Override
    public int contextId() {
        return overview != null ? overview.getChapterId() : -1;
    }

    @Override
    public int subContextId() {
        return iteration != null ? iteration.getIterationId() : -1;
    }

    @Override
    public boolean isValid() {
        // Valid only when the chapter is dynamic and the iteration's parent chapter id matches its
        // chapter id.
        return overview != null && iteration != null && overview.isDynamicChapter() && this.overview.getChapterId() == iteration.getParentChapterId();
    }

    @Override
    public boolean equals(HierarchyContext context) {
        // Compares ids only, so a context of another type with the same two ids also matches.
        return context != null && context.contextId() == contextId() && context.subContextId() == subContextId();
    }

    public IBChapter getDynamicChapter() {
        return this.overview;
    }

    public DynamicChapterIteration getIteration() {
        return iteration;
    }
}
