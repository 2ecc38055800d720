// Replaces BGAQRCode-Android's BarcodeType, which no registry here serves: the formats a scan reads.
package cn.bingoogolapple.qrcode.core;

import com.google.zxing.BarcodeFormat;

/**
 * One value here; BGAQRCode-Android's BarcodeType has more, such as ALL.
 */
public enum BarcodeType {
    ONLY_CODE_128(BarcodeFormat.CODE_128);

    public final BarcodeFormat format;

    BarcodeType(BarcodeFormat format) {
        this.format = format;
    }
}
