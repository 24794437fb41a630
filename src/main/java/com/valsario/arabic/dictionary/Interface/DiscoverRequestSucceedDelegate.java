/*
 * Callback pair that tells the implementer to begin a refresh or a load-more.
 */
package com.valsario.arabic.dictionary.Interface;

public interface DiscoverRequestSucceedDelegate {
    void startRefresh();
    void startLoadMore();
}
