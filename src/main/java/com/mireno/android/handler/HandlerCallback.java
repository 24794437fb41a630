/*
 * Adapts a MessageDispatcher to Handler.Callback: every message goes to its dispatch method, and
 * the boolean that dispatch returns becomes the handled flag.
 */
package com.mireno.android.handler;

import android.os.Handler;
import android.os.Message;

/**
 * 实现Handler.Callback接口用于处理相关消息
 */
class HandlerCallback implements Handler.Callback{

    final MessageDispatcher delegate;

    HandlerCallback(MessageDispatcher delegate){
        this.delegate = delegate;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return delegate.dispatch(msg);
    }
}
