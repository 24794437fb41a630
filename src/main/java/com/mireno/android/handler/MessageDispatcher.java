package com.mireno.android.handler;

import android.os.Message;

/**
 * Handles the messages that HandlerCallback passes on; returns true when a message was consumed.
 */
interface MessageDispatcher {
    boolean dispatch(Message msg);
}
