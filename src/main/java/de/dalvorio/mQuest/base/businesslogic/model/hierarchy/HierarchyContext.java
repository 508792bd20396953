/*
 * Common contract for positions in a questionnaire's chapter hierarchy, each described by a type,
 * a context id and a sub-context id, with validity and equality defined on those ids. None and
 * Root are fixed implementations built through their static build methods.
 */
package de.dalvorio.mQuest.base.businesslogic.model.hierarchy;

public interface HierarchyContext  {

    enum Type {
        NONE,
        ROOT,
        NAVIGATION,
        DYNAMIC;

        public boolean isRoot() {
            return this == ROOT;
        }

        public boolean isNavigation() {
            return this == NAVIGATION;
        }

        public boolean isDynamic() {
            return this == DYNAMIC;
        }
    }

    Type type();
    int contextId();
    int subContextId();
    /**
     * Overloads rather than overrides Object.equals, so it is only picked when the argument's
     * static type is HierarchyContext.
     */
    boolean equals(HierarchyContext context);
    boolean isValid();

    class None implements HierarchyContext {

        private None() {
        }

        public static HierarchyContext.None build() {
            return new HierarchyContext.None();
        }

        @Override
        public Type type() {
            return Type.NONE;
        }

        @Override
        public int contextId() {
            return -1;
        }

        @Override
        public boolean equals(HierarchyContext context) {
            // Never equal to anything, not even another None.
            return false;
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public int subContextId() {
            return -1;
        }
    }

    class Root implements HierarchyContext {

        private Root() {
        }

        public static HierarchyContext.Root build() {
            return new HierarchyContext.Root();
        }

        @Override
        public Type type() {
            return Type.ROOT;
        }

        @Override
        public boolean equals(HierarchyContext context) {
            // Matches any context reporting context id 0 and sub-context id -1, whatever its type.
            return context != null && context.contextId() == contextId() && context.subContextId() == subContextId();
        }

        @Override
        public int contextId() {
            return 0;
        }

        @Override
        public boolean isValid() {
            // Holds no fields to check, so it is valid in every case.
            return true;
        }

        @Override
        public int subContextId() {
            return -1;
        }
    }
}
