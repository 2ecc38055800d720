/*
 * Tests ScanWXModule and its ScanActivity end to end through the ScanExample helpers. A test calls
 * a @JSMethod with answers::add as the callback, builds the scan screen from the launched intent
 * and feeds it frames. It then checks the recorded answers, the static coodeArrayHashSet and the
 * screen's views and state. Answers are maps with string values under "success" and "result"; a
 * series scan's result is a JSON array of codes. The set is static and outlives a test, so setUp
 * empties it through destroy before each one.
 */
package com.example.uniplugin_barscan;

import static com.example.uniplugin_barscan.ScanExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScanWXModuleTest {
    private final List<Object> answers = new ArrayList<>();
    private Activity page;
    private ScanWXModule module;

    @Before
    public void setUp() {
        page = page();
        module = module(page);
        module.destroy();
    }

    private Map<?, ?> answer() {
        // Fails when the callback ran more or fewer times than once, which is how the tests check
        // a single delivery.
        assertEquals(1, answers.size());
        return (Map<?, ?>) answers.get(0);
    }

    private ScanActivity seriesScanOf(String... codes) {
        module.seriesScan(answers::add);
        ScanActivity screen = scanScreen(page);
        showCodes(screen, codes);
        return screen;
    }

    private static Set<String> codesOf(Object answer) {
        // Compared as a set, because the tests do not fix the order of codes in the JSON array.
        return new HashSet<>(JSON.parseArray((String) ((Map<?, ?>) answer).get("result"), String.class));
    }

    @Test
    public void singleScanDeliversTheFirstCodeOnceAndCloses() {
        module.scanCode(answers::add);
        ScanActivity screen = scanScreen(page);
        // B2 comes after A1 was read; the answer must still be A1 alone, delivered once, since
        // answer() rejects a second callback.
        showCodes(screen, "A1", "B2");
        assertEquals(Map.of("success", "true", "result", "A1"), answer());
        assertEquals("A1", screen.tvCount.getText().toString());
        // Expects one vibration of 200 ms for the code read.
        assertEquals(200, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLaunchThatThrowsAnswersFalse() {
        module.mWXSDKInstance = null;
        module.scanCode(answers::add);
        // With no WXSDKInstance the launch throws, and the answer reports "false" with a non-null
        // result.
        assertEquals("false", answer().get("success"));
        assertNotNull(answer().get("result"));
    }

    @Test
    public void seriesScanKeepsEachCodeOnceAndDeliversThemOnBack() {
        // The repeated A1 is kept once, and nothing is delivered while the screen stays open.
        ScanActivity screen = seriesScanOf("A1", "B2", "A1");
        assertTrue(answers.isEmpty());
        screen.onBackPressed();
        assertEquals("true", answer().get("success"));
        assertEquals(Set.of("A1", "B2"), codesOf(answer()));
        // Delivering the codes also empties the static set.
        assertTrue(ScanWXModule.coodeArrayHashSet.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOnScreenBackControlDeliversLikeTheSystemBack() {
        ScanActivity screen = seriesScanOf("A1");
        // Clicking the on-screen back control must give the same answer and finish the screen just
        // as onBackPressed does.
        screen.findViewById(R.id.ll_scan_back).performClick();
        assertEquals(Map.of("success", "true", "result", "[\"A1\"]"), answer());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void getCodeArrayDeliversTheCodesOnceThenAnswersNoData() {
        seriesScanOf("A1", "B2");
        module.getCodeArray(answers::add);
        // The first call takes the codes and leaves none, so the second gets the failed answer
        // with its fixed message.
        module.getCodeArray(answers::add);
        assertEquals(Set.of("A1", "B2"), codesOf(answers.get(0)));
        assertEquals(Map.of("success", "false", "result", "没有获取到数据"), answers.get(1));
    }

    @Test
    public void destroyEmptiesTheCollectedCodes() {
        seriesScanOf("A1");
        module.destroy();
        assertTrue(ScanWXModule.coodeArrayHashSet.isEmpty());
    }

    @Test
    public void onlyCode128InsideTheScanBoxIsRead() throws Exception {
        ScanActivity screen = seriesScanOf();
        // A QR code inside the box must be ignored, as Code 128 is the only format read.
        show(screen, frame(new QRCodeWriter().encode("A1", BarcodeFormat.QR_CODE, 160, 160), IN_BOX));
        // Drawn at row 20 the code spans rows 20 to 99, above the box's first row, 120, so it lies
        // outside the decoded area and must not be read either.
        show(screen, frame(code128("B2"), 20));
        assertTrue(ScanWXModule.coodeArrayHashSet.isEmpty());
        assertEquals("", screen.tvCount.getText().toString());
    }

    @Test
    public void theFlashlightBoxTurnsTheTorchOnAndOff() {
        ScanActivity screen = seriesScanOf();
        screen.checkBox.performClick();
        // Each click toggles the box, and the camera's parameters must follow: torch on, then off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(screen).getParameters().getFlashMode());
        screen.checkBox.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(screen).getParameters().getFlashMode());
    }

    @Test
    public void theDarkHintComesOnceAndGoesWithTheLight() {
        ScanActivity screen = seriesScanOf();
        // An all-zero frame has mean luminance 0, below 60, so it counts as dark.
        byte[] dark = new byte[WIDTH * HEIGHT * 3 / 2];
        show(screen, dark);
        // Shown twice, the dark frame changes the darkness state only the first time, so the hint
        // is set once.
        show(screen, dark);
        assertEquals("\n环境过暗，请打开闪光灯", screen.mZBarView.getScanBoxView().getTipText());
        // A frame of 200 everywhere is bright again, and the hint text must clear to empty.
        show(screen, frame(null, 0));
        assertEquals("", screen.mZBarView.getScanBoxView().getTipText());
    }

    @Test
    public void aCameraThatCannotOpenShowsAToast() {
        // With no camera info, Camera.getNumberOfCameras gives 0, so startCamera finds no back
        // camera and tells the delegate, which is expected to show this toast.
        ShadowCamera.clearCameraInfo();
        seriesScanOf();
        assertEquals("打开相机失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScanScreenAsksForTheCameraWithCode0AndScansOnceGranted() {
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo(); // as on a phone, the camera can't be opened before the grant
        module.scanCode(answers::add);
        ScanActivity screen = scanScreen(page);
        // The scan screen itself is expected to ask for the camera, with request code 0.
        assertEquals(0, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        // Delivers the system's answer after the grant; the screen is then expected to open the
        // camera and scan, so A1 is read and delivered.
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        showCodes(screen, "A1");
        assertEquals(Map.of("success", "true", "result", "A1"), answer());
    }
}
