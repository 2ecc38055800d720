// Stand-in for the Weex / uni-app host SDK, which no registry here serves: only what ScanWXModule uses.
package com.taobao.weex;

import android.content.Context;

/** A page of the host, over an Android context. */
public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
