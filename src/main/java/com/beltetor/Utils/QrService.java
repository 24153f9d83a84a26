/*
 * Renders a text payload as a QR code bitmap with an "id: ..., point: ..." caption drawn under it.
 * generateQRCodeDetailed does the work and reports failure through QrResult, while generateQRCode
 * returns only the bitmap, which is null on failure. When the payload doesn't fit, encoding is
 * retried at lower error-correction levels. The matrix is then copied pixel by pixel onto a taller
 * canvas that holds the caption.
 */
package com.beltetor.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrService {
    /**
     * Only the requested size; the drawn width and height come from the matrix that ZXing returns.
     */
    private static final int QR_SIZE = 512;
    private static final int TEXT_SIZE = 24;
    private static final int PADDING = 16;

    public static Bitmap generateQRCode(String content, String id, String point) {
        return generateQRCodeDetailed(content, id, point).getBitmap();
    }

    public static QrResult generateQRCodeDetailed(String content, String id, String point) {
        // An empty payload is reported as an error before ZXing is called.
        if (content == null || content.isEmpty()) {
            return new QrResult(null, "Empty QR payload");
        }

        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;

        // Try a few error correction levels until encoding succeeds.
        ErrorCorrectionLevel[] levelsToTry = new ErrorCorrectionLevel[]{
                ErrorCorrectionLevel.H,
                ErrorCorrectionLevel.M,
                ErrorCorrectionLevel.L
        };

        WriterException lastError = null;
        // H is tried first because it has the most redundancy; when a payload is too large for a
        // level, that level throws and the next level, which holds more, is tried, and the first
        // success is kept.
        for (ErrorCorrectionLevel level : levelsToTry) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, level);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                // A margin of one module keeps a thin quiet zone around the code.
                hints.put(EncodeHintType.MARGIN, 1);

                bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE,
                        QR_SIZE, QR_SIZE, hints);
                break;
            } catch (WriterException e) {
                lastError = e;
            }
        }

        if (bitMatrix == null) {
            // When every level has failed, lastError holds the exception from L, the last level
            // tried.
            return new QrResult(null, lastError != null ? lastError.toString() : "Unknown QR encoding error");
        }

        // Convert BitMatrix to Bitmap
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                qrBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        // Add text below QR code
        String textContent = "id: " + id + ", point: " + point;
        // Null id or point is printed as "null". With a 512-pixel matrix the canvas is 512 wide
        // and 512 + 24 + 32 = 568 high.
        Bitmap finalBitmap = Bitmap.createBitmap(width, height + TEXT_SIZE + PADDING * 2, 
            Bitmap.Config.RGB_565);
        
        Canvas canvas = new Canvas(finalBitmap);
        // The strip below the code stays white, since the drawn code bitmap covers only the top
        // area.
        canvas.drawColor(Color.WHITE);
        
        // Draw QR code
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        
        // Draw text
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.CENTER);
        
        float textX = width / 2f;
        // The baseline sits at height + 16 + 24, which is 552 for a 512-pixel code and leaves 16
        // pixels below it; text wider than the code is cut off at the edges.
        float textY = height + PADDING + TEXT_SIZE;
        canvas.drawText(textContent, textX, textY, paint);

        return new QrResult(finalBitmap, null);
    }

    /**
     * In every result returned above, exactly one of bitmap and error is non-null.
     */
    public static class QrResult {
        private final Bitmap bitmap;
        private final String error;

        public QrResult(Bitmap bitmap, String error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getError() {
            return error;
        }
    }
}
