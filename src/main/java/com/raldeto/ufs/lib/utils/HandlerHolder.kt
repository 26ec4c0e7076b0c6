/*
 * Forwards each received message to a weakly held Handler.Callback; once that callback is
 * garbage-collected, messages are ignored.
 */
package com.raldeto.ufs.lib.utils

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

/**
 * This is a handler
 * Using WeakReference
 */
class HandlerHolder(listener: Handler.Callback) : Handler() {

    private val mListenerWeakReference = WeakReference(listener)

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        mListenerWeakReference.get()?.handleMessage(msg)
    }
}
