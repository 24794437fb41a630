/*
 * Dismisses the word-detail activity's sweetAlertDialog, reached through the listener that posts
 * it, and only when the dialog exists and is still showing, so a late or repeated run has no
 * effect.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

class DismissDialogRunnable implements Runnable{
    final WordDetailConnectionListener connectionListener;
    DismissDialogRunnable(WordDetailConnectionListener connectionListener){
        this.connectionListener = connectionListener;
    }
    @Override
    public void run() {
        if ((connectionListener.wordDetailActivity.sweetAlertDialog != null)
                && (connectionListener.wordDetailActivity.sweetAlertDialog.isShowing())) {
            connectionListener.wordDetailActivity.sweetAlertDialog.dismiss();
        }
    }
}
