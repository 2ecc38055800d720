/*
 * Full-screen Code 128 scanner built on ZBarView, launched by ScanWXModule after it has set the
 * static callback and mode flag here. In single mode the first decoded code is sent back through
 * the JS callback and the screen closes. In series mode each code is added to ScanWXModule's
 * shared set and scanning restarts. The whole set goes back as one JSON array when the user leaves
 * by the system back key or the on-screen back control, after which the set is cleared. onCreate
 * must run initQR before onStart, since onStart uses the view it finds; onStop and onDestroy
 * release the camera.
 */
package com.example.uniplugin_barscan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 条码扫码界面
 */
public class ScanActivity extends Activity implements  QRCodeView.Delegate{
    /**
     * Static, so ScanWXModule sets it before the activity starts and every callback below reads
     * it; true means keep scanning and collect results.
     */
    public static boolean  seriesScanFlg;   //连续扫码标识
    TextView tvCount; //显示扫码结果
    LinearLayout llBack;  //返回点击事件
    CheckBox checkBox;  //开关闪光灯
    ZBarView mZBarView; //zbar 操作对象
    HashSet<String> hashSet;   //连续扫码时  去重结果集
    public static String TAG="ScanActivity";
    /**
     * Static JS callback set by ScanWXModule; each session invokes it with a map whose success and
     * result values are both strings.
     */
    public static JSCallback myCallback;//回调

    @Override
    public void onBackPressed() {
        // In series mode the collected codes go back before closing, and clearing afterwards makes
        // the next session start empty; in single mode leaving without a scan invokes no callback.
        if (seriesScanFlg){
            Log.e(TAG,"click back...");
            Map<String,String> data =new HashMap<>();
            data.put("success","true");
            data.put("result",JSONObject.toJSONString(ScanWXModule.coodeArrayHashSet.toArray()));
            myCallback.invoke(data);
            ScanWXModule.coodeArrayHashSet.clear();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        //动态权限适配安卓6.0以上
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            // If the camera is not yet granted, a request with code 0 is raised; the views are set
            // up all the same, and the camera starts once the answer grants it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                //申请CAMERA权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        0);//自定义的code
                initQR();
            }else{
                initQR();
            }
        }else {
            initQR();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 0, the one raised in onCreate, restarts the camera; just CAMERA was requested,
        // so only the first grant result is read.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mZBarView.startCamera();
            mZBarView.startSpotDelay(100);
        }
    }

    private void initQR() {
        mZBarView = findViewById(R.id.zbarview);
        tvCount=findViewById(R.id.tv_count);
        llBack= findViewById(R.id.ll_scan_back);
        checkBox =findViewById(R.id.iv_scan);
        hashSet=new HashSet<>();
        mZBarView.setDelegate(this);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-back as onBackPressed, so both ways out give the caller the same
                // series result.
                if (seriesScanFlg){
                    Map<String,String> data =new HashMap<>();
                    data.put("success","true");
                    data.put("result",JSONObject.toJSONString(ScanWXModule.coodeArrayHashSet.toArray()));
                    myCallback.invoke(data);
                    ScanWXModule.coodeArrayHashSet.clear();
                }
                finish();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when the click arrives, so checked means turn
                // the torch on.
                if(checkBox.isChecked()){
                    mZBarView.openFlashlight();
                }else{
                    mZBarView.closeFlashlight();
                }
            }
        });
        //条码形态
        pmaShowScanRect();
    }

    private void pmaShowScanRect(){
        // Decoding is limited to the box drawn on screen and to Code 128, and spotting begins 100
        // ms later.
        mZBarView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
        mZBarView.setType(BarcodeType.ONLY_CODE_128, null);
        mZBarView.showScanRect();
        mZBarView.startSpotDelay(100);
    }

    private void pmaHiddenScanRect(){
        // Counterpart of pmaShowScanRect that hides the box and decodes the whole preview.
        mZBarView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
        mZBarView.setType(BarcodeType.ONLY_CODE_128, null);
        mZBarView.hiddenScanRect();
        mZBarView.startSpotDelay(100);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, restarting the camera that onStop stopped.
        mZBarView.startCamera();
        mZBarView.showScanRect();
        mZBarView.startSpotDelay(100);
    }

    @Override
    protected void onStop() {
        mZBarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        playerScanWav(ScanActivity.this,0); //扫码成功声音
        tvCount.setText(result);
        Map<String,String> data =new HashMap<>();
        data.put("success","true");
        data.put("result",result);
        // Duplicates are dropped: scanning A, B, A leaves the set holding A and B, later sent as a
        // JSON array in whatever order the set iterates.
        if(seriesScanFlg){
            Log.e("------push--------",result);
            if(!ScanWXModule.coodeArrayHashSet.contains(result)){
                //去重判重，如果没有相同的，则添加
                ScanWXModule.coodeArrayHashSet.add(result);
            }
            // Recognition is restarted so the user can keep scanning without leaving the screen.
            mZBarView.startSpot();
            mZBarView.startSpotDelay(100);
        }else{
            myCallback.invoke(data);    //返回第一条结果即返回
            finish();
        }
        Log.d("扫描结果:",result);
    }
    /**
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZBarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        // The hint is appended only once while dark; when light returns, everything from the hint
        // onward is cut, so a tip X becomes X plus the hint and then X again.
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示音：type=1 播放 scan_err_two，否则播放 beep
     */
    private static final float BEEP_VOLUME = 1.0f;
    /**
     * Vibration length in milliseconds for each successful scan.
     */
    private static final long VIBRATE_DURATION = 200L;
    private final void playerScanWav(Context context, int type){
        // Type 1 plays scan_err_two and any other value plays beep; a successful scan passes 0.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, type==1?R.raw.scan_err_two:R.raw.beep );
        mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Each call creates its own player, and it is released here once it finishes
                // playing.
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }
}
