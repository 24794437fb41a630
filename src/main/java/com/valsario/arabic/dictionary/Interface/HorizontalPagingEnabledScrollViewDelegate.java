/*
 * Callback told which page a HorizontalPagingEnabledScrollView has turned to; it also receives the
 * view itself, so one delegate can serve several views.
 */
package com.valsario.arabic.dictionary.Interface;

import com.valsario.arabic.dictionary.Modules.HorizontalPagingEnabledScrollView;

public interface HorizontalPagingEnabledScrollViewDelegate {
    void horizontalScrollViewDidTurnToPage(HorizontalPagingEnabledScrollView scrollView, Integer page);
}
