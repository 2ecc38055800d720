// Stand-in for the Weex / uni-app host SDK, which no registry here serves: only what ScanWXModule uses.
package com.taobao.weex;

/**
 * Holds only DestroyableModule here; Weex's WXSDKEngine also registers modules and components.
 */
public class WXSDKEngine {
    /** The base of a module that the host creates for a page and destroys when the page goes. */
    public abstract static class DestroyableModule {
        /** The page this module belongs to; the host sets it when it creates the module. */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
