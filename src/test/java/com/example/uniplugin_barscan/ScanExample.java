/*
 * Plays the uni-app host's part for ScanWXModule under Robolectric. It prepares a page as a user's
 * phone would be, attaches the module to it and calls a @JSMethod by reflection. It then starts
 * the ScanActivity from the intent the module launched and feeds that screen's camera synthetic
 * NV21 frames holding Code 128 codes. ScanWXModuleTest reuses these static helpers. Calls must
 * keep this order: the module is called before the scan screen is built from the next started
 * intent, and a frame only counts after the main looper has run past the spot delay.
 */
package com.example.uniplugin_barscan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start: does the uni-app host's part for the module, under Robolectric as the Android host.
 * mvn -q test -Dtest=ScanExample -Dcall=<scanCode|seriesScan> -Dcodes=<CODE1,CODE2,...>
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {
    /** The camera's preview size, and the frame rows where a code lies inside the scan box. */
    static final int WIDTH = 640, HEIGHT = 480, IN_BOX = 200;

    /** The uni-app page on a phone set up as a user's: camera granted, a back camera, sound. */
    static Activity page() {
        Activity page = Robolectric.setupActivity(Activity.class);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        // ShadowMediaPlayer needs media info for every data source it is given and fails without
        // it; answering any source with an empty MediaInfo lets a sound the scan screen plays
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return page;
    }

    static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registering id 0 makes Camera.getNumberOfCameras count it, so ZBarView.startCamera finds
        // a back-facing camera; ShadowCamera.clearCameraInfo undoes this in tests that need no
        // camera.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The module that Weex creates for the page. */
    static ScanWXModule module(Activity page) {
        ScanWXModule module = new ScanWXModule();
        // Assigned directly, as the host does before any @JSMethod runs; ScanWXModuleTest sets it
        // to null to make the launch throw.
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    /** Calls a method of the module as the page's JavaScript does: by name, only if it is a @JSMethod. */
    static void call(ScanWXModule module, String name, JSCallback callback) throws Exception {
        // getMethod finds only public methods with a single JSCallback parameter and throws
        // NoSuchMethodException for any other name; the annotation check below works because
        // JSMethod has runtime retention.
        Method method = ScanWXModule.class.getMethod(name, JSCallback.class);
        assertNotNull(name + " is no @JSMethod", method.getAnnotation(JSMethod.class));
        method.invoke(module, callback);
    }

    /** Starts the scan screen from the intent that the module launched. */
    static ScanActivity scanScreen(Activity page) {
        // getNextStartedActivity removes and returns the intent the module started, so one launch
        // gives at most one screen; setup() takes the new ScanActivity through create, start and
        // resume before any frame reaches it.
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** A bright NV21 preview frame with the marks drawn dark, centred, from row top down. */
    static byte[] frame(BitMatrix marks, int top) {
        // NV21 holds the luminance plane, WIDTH*HEIGHT = 307200 bytes, then half as many chroma
        // bytes, 460800 in all; filling everything with 200 keeps the mean luminance far above
        // ZBarView's DARK_BRIGHTNESS of 60.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 200);
        // A null matrix leaves the frame plainly bright, which ScanWXModuleTest uses to end the
        // dark hint.
        for (int y = 0; marks != null && y < marks.getHeight(); y++) {
            for (int x = 0; x < marks.getWidth(); x++) {
                if (marks.get(x, y)) {
                    // Only luminance bytes are written: row top+y and, for a 400-wide code, column
                    // 120+x, since (640 - 400) / 2 = 120 centres it.
                    frame[(top + y) * WIDTH + (WIDTH - marks.getWidth()) / 2 + x] = 0;
                }
            }
        }
        return frame;
    }

    static BitMatrix code128(String code) {
        // 400 by 80; drawn at IN_BOX it covers rows 200 to 279, inside rows 120 to 359, the box
        // ScanBoxView derives from a 480-high frame.
        return new Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 80);
    }

    /** The camera that the scan screen's scanner view opened. */
    static Camera camera(ScanActivity screen) {
        // Reads ZBarView's private mCamera by reflection; it stays null until startCamera has
        // opened a camera.
        return ReflectionHelpers.getField(screen.mZBarView, "mCamera");
    }

    /** Lets the main looper run past the spot delay, then shows the screen's camera a frame. */
    static void show(ScanActivity screen, byte[] frame) {
        // Running 100 ms of posted work lets a startSpot posted with a delay of at most that run;
        // until it does, the view drops every frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // invokePreviewCallback hands the frame to the callback registered on this camera, which
        // is the scanner view's onPreviewFrame.
        shadowOf(camera(screen)).invokePreviewCallback(frame);
    }

    /** Shows the screen's camera each code in turn, as a Code 128 inside the scan box. */
    static void showCodes(ScanActivity screen, String... codes) {
        for (String code : codes) {
            show(screen, frame(code128(code), IN_BOX));
        }
    }

    @Test
    public void run() throws Exception {
        // Without -Dcall the example runs a single scanCode.
        String call = System.getProperty("call", "scanCode");
        Activity page = page();
        ScanWXModule module = module(page);
        JSCallback print = data -> System.out.println(JSON.toJSONString(data));
        call(module, call, print);
        ScanActivity screen = scanScreen(page);
        showCodes(screen, System.getProperty("codes", "").split(","));
        // A series scan answers only when the screen goes back, so back is pressed before asking
        // for the codes.
        if (call.equals("seriesScan")) {
            screen.onBackPressed();
        }
        // Prints the collected codes or, when none are left, the failed answer.
        call(module, "getCodeArray", print);
        // destroy empties the static code set, which would otherwise carry codes into a later run
        // in the same JVM.
        module.destroy();
    }
}
