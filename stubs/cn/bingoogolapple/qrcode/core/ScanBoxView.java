// Replaces BGAQRCode-Android's ScanBoxView, which no registry here serves: the scan box over the camera, with its tip text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOnlyDecodeScanBoxArea;
    private String mTipText = "";

    public ScanBoxView(Context context) {
        super(context);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(40);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        mOnlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText == null ? "" : tipText;
        invalidate();
    }

    /** The box within an area of the given size: centred, three quarters wide and half high. */
    private static Rect getScanBoxArea(int width, int height) {
        return new Rect(width / 8, height / 4, width - width / 8, height - height / 4);
    }

    /** The part of a frame of the given size that is decoded. */
    public Rect getDecodeArea(int width, int height) {
        return mOnlyDecodeScanBoxArea ? getScanBoxArea(width, height) : new Rect(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only a green outline and the tip lines; BGAQRCode-Android's ScanBoxView also draws
        // corner marks and a moving scan line, set through its attributes.
        Rect box = getScanBoxArea(getWidth(), getHeight());
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(box, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        String[] lines = mTipText.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], box.left, box.bottom + (i + 1) * mPaint.getTextSize() * 1.5f, mPaint);
        }
    }
}
