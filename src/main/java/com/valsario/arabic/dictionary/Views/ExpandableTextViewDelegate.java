/*
 * Declares one no-argument callback that expandable text views invoke.
 */
package com.valsario.arabic.dictionary.Views;

public interface ExpandableTextViewDelegate {
  void setOnTextViewIsExpandOrCollapse();
}
