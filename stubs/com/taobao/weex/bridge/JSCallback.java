// Stand-in for the Weex / uni-app host SDK, which no registry here serves: only what ScanWXModule uses.
package com.taobao.weex.bridge;

/** How a module's result goes back to the host's JavaScript. */
public interface JSCallback {
    /**
     * Only invoke here; Weex's JSCallback also has invokeAndKeepAlive, for a callback called more
     * than once.
     */
    void invoke(Object data);
}
