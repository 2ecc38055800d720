// Replaces BGAQRCode-Android's ZBarView, which no registry here serves: a view over the back camera
// (android.hardware.Camera) that reads the codes in its preview frames with zxing.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ZBarView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** A frame whose mean luminance lies below this is dark. */
    private static final int DARK_BRIGHTNESS = 60;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mSpotTask = this::startSpot;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final SurfaceView mPreview;
    private final ScanBoxView mScanBoxView;
    private QRCodeView.Delegate mDelegate;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean mSpotting;
    private boolean mDark;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        mScanBoxView = new ScanBoxView(context);
        addView(mPreview);
        addView(mScanBoxView);
    }

    public void setDelegate(QRCodeView.Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** Reads only the type's format, on every row as zbar does; hints may add zxing's other decode hints. */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        Map<DecodeHintType, Object> all = new EnumMap<>(DecodeHintType.class);
        all.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(type.format));
        all.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (hints != null) {
            all.putAll(hints);
        }
        mReader.setHints(all);
    }

    /** Opens the back camera and takes its preview frames; without one, tells the delegate. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(id);
                    mPreviewSize = mCamera.getParameters().getPreviewSize();
                    mCamera.setPreviewCallback(this);
                    surfaceCreated(mPreview.getHolder());
                    mCamera.startPreview();
                    return;
                } catch (Exception e) {
                    stopCamera();
                    break;
                }
            }
        }
        mDelegate.onScanQRCodeOpenCameraError();
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        mHandler.removeCallbacks(mSpotTask);
    }

    public void startSpotDelay(int delay) {
        mHandler.postDelayed(mSpotTask, delay);
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void hiddenScanRect() {
        mScanBoxView.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /** A preview frame (NV21, its luminance first): tells a change of darkness, then decodes it. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotting) {
            return;
        }
        Camera.Size size = mPreviewSize;
        int pixels = size.width * size.height;
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += data[i] & 0xFF;
        }
        boolean dark = sum / pixels < DARK_BRIGHTNESS;
        if (dark != mDark) {
            mDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
        Rect area = mScanBoxView.getDecodeArea(size.width, size.height);
        try {
            // Decodes with zxing's MultiFormatReader, whereas BGAQRCode-Android's ZBarView passes
            // the frame to the ZBar library's ImageScanner.
            String text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, area.left, area.top, area.width(), area.height(), false)))).getText();
            mSpotting = false;
            mDelegate.onScanQRCodeSuccess(text);
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null && holder.getSurface().isValid()) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            // the preview stays unshown; frames still arrive
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
