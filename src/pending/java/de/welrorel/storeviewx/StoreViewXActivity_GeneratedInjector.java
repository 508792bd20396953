/*
 * Dagger entry point that injects the members of a StoreViewXActivity.
 */
package de.welrorel.storeviewx;

public interface StoreViewXActivity_GeneratedInjector {
    void injectStoreViewXActivity(StoreViewXActivity storeViewXActivity);
}
