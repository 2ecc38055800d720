// Replaces BGAQRCode-Android's QRCodeView, which no registry here serves: only its Delegate, which a scan screen implements.
package cn.bingoogolapple.qrcode.core;

public class QRCodeView {
    /** What a scanner view reports to its screen. */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
