/*
 * Exposes play, pause and stop to Weex JavaScript as methods of a WXModule. Each one forwards to
 * the object returned by a_2.a() and passes it a d_2 listener. That listener's a(Object) hands
 * whatever data it gets, unchanged, to the caller's JSCallback.
 */
package com.bratalix.nat.weex.plugin.media.Audio;

import com.alibaba.weex.plugin.a.d_2;
import com.bratalix.nat.media.audio.a_2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

@d_2(a = "nat/media/audio")
public class Audio extends WXModule {
    @JSMethod
    public void play(String filePath, final JSCallback callback) {
        a_2.a().a(filePath, new com.bratalix.nat.media.audio.d_2() {
            @Override
            public void a(final Object data) {
                // invoke, unlike invokeAndKeepAlive, lets Weex release the callback afterwards, so
                // only the first reported data reaches JavaScript.
                callback.invoke(data);
            }
        });
    }

    @JSMethod
    public void pause(final JSCallback callback) {
        a_2.a().a(new com.bratalix.nat.media.audio.d_2() {
            @Override
            public void a(final Object data) {
                callback.invoke(data);
            }
        });
    }

    @JSMethod
    public void stop(final JSCallback callback) {
        a_2.a().b(new com.bratalix.nat.media.audio.d_2() {
            @Override
            public void a(final Object data) {
                callback.invoke(data);
            }
        });
    }
}
