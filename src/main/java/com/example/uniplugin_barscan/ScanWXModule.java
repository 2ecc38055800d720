/*
 * Weex module that exposes barcode scanning to the page. scanCode and seriesScan set
 * ScanActivity's static callback and mode flag, then start that activity, and the callback later
 * carries the result. The static set of codes is shared with ScanActivity, which fills it in
 * series mode. getCodeArray hands the set over and clears it, and destroy also clears it.
 */
package com.example.uniplugin_barscan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * <p>条码扫描模块</p>
 */
public class ScanWXModule extends WXSDKEngine.DestroyableModule {
    public static SharedPreferences.Editor editor;
    private static final String TAG="ScanWXModule";
    /**
     * Shared across all module instances and ScanActivity; a code appears once however many times
     * it is scanned.
     */
    public static HashSet<String>   coodeArrayHashSet  =new HashSet<>();

    /**
     * 单扫码
     * @param myCallback
     */
    @JSMethod(uiThread = true)
    public void scanCode(JSCallback myCallback) {
        try {
            // Set before startActivity, since the activity reads these fields in its callbacks.
            ScanActivity.myCallback= myCallback;
            ScanActivity.seriesScanFlg=false;
            Intent mIntent = new Intent(mWXSDKInstance.getContext(), ScanActivity.class);
            mWXSDKInstance.getContext().startActivity(mIntent);
        } catch (Exception e) {
            // If the activity cannot be started, the caller gets success false with the exception
            // message instead.
            e.printStackTrace();
            Map<String,String> data =new HashMap<>();
            data.put("success","false");
            data.put("result",e.getMessage());
            myCallback.invoke(data);
        }
    }

    /**
     * 连续扫码
     * @param myCallback
     */
    @JSMethod(uiThread = true)
    public void seriesScan(JSCallback myCallback) {
        try {
            ScanActivity.myCallback= myCallback;
            ScanActivity.seriesScanFlg=true;
            Intent mIntent = new Intent(mWXSDKInstance.getContext(), ScanActivity.class);
            mWXSDKInstance.getContext().startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String,String> data =new HashMap<>();
            data.put("success","false");
            data.put("result",e.getMessage());
            myCallback.invoke(data);
        }
    }

    /**
     * 获取连续扫码结果集
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getCodeArray(JSCallback callback) {
        Map<String,String> data =new HashMap<>();
        Log.e("获取连续扫描数据:", JSONObject.toJSONString(coodeArrayHashSet));
        // Empty means either nothing was scanned or the set was already returned and cleared, for
        // instance when the user left the series scan screen.
        if (ScanWXModule.coodeArrayHashSet.isEmpty()){
            data.put("success","false");
            data.put("result","没有获取到数据");
            callback.invoke(data);
        }else{
            data.put("success","true");
            data.put("result",JSONObject.toJSONString(ScanWXModule.coodeArrayHashSet.toArray()));
            callback.invoke(data);
            ScanWXModule.coodeArrayHashSet.clear();
        }
    }

    /**
     * 组件销毁时调用
     */
    @Override
    public void destroy() {
        // Clearing on destroy keeps codes from one page's session out of the next.
        coodeArrayHashSet.clear();
    }
}
