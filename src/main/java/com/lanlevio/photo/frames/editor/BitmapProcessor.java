/*
 * Loads an image file as a bitmap sized to the device screen, and scales bitmaps to fit the space
 * left for display. loadBitmap reads only the bounds first and picks a screen-fitting target and
 * sample size. It then decodes, draws into a target-sized bitmap, applies the EXIF rotation and
 * returns a JPEG-recompressed copy. loadScaledBitmap and scaleBitmap go through computeScale,
 * which writes the percent and scaled size fields that updateScaledSize fills and
 * createScaledBitmap then reads, all on one shared instance.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapProcessor {
    /**
     * Created on the first getInstance call and reused after that, so the scaled size fields hold
     * the latest computeScale result from any caller.
     */
    public static BitmapProcessor instance;
    /**
     * Replaced on every getInstance call; computeScale reads it for the status bar height.
     */
    static Context context;
    /**
     * Written only by computeScale and updateScaledSize; loadBitmap declares same-named locals
     * that shadow the size fields.
     */
    private int percent;
    private int scaledHeight;
    private int scaledWidth;

    public static BitmapProcessor getInstance(Context con) {
        context = con;
        if (instance == null) {
            instance = new BitmapProcessor();
        }
        return instance;
    }

    public Bitmap loadBitmap(String originalPath) {
        Bitmap b = null;
        float maxHeight = getScreenHeight();
        float maxWidth = getScreenWidth();
        BitmapFactory.Options optionsOri = new BitmapFactory.Options();
        optionsOri.inJustDecodeBounds = true;
        b = BitmapFactory.decodeFile(originalPath, optionsOri);
        int oriHeight = optionsOri.outHeight;
        int oriWidth = optionsOri.outWidth;
        // Start at the file's size and shrink only when it is larger than the screen, so a small
        // image keeps its own size.
        int scaledWidth = oriWidth;
        int scaledHeight = oriHeight;
        float maxRatio = maxWidth / maxHeight;
        float oriRatio = ((float) scaledWidth) / ((float) scaledHeight);
        // Example: a 4000x3000 file on a 1080x1920 screen has ratio 1.33, above 0.5625, so width
        // is capped at 1080 and height becomes 1080/4000*3000 = 810. Equal ratios take both screen
        // sides.
        if (((float) scaledHeight) > maxHeight || ((float) scaledWidth) > maxWidth) {
            if (oriRatio < maxRatio) {
                scaledHeight = (int) maxHeight;
                scaledWidth = (int) ((maxHeight / ((float) oriHeight)) * ((float) oriWidth));
            } else if (oriRatio > maxRatio) {
                scaledWidth = (int) maxWidth;
                scaledHeight = (int) ((maxWidth / ((float) oriWidth)) * ((float) oriHeight));
            } else {
                scaledHeight = (int) maxHeight;
                scaledWidth = (int) maxWidth;
            }
        }
        // For 4000x3000 down to 1080x810 this gives 4, so the decode yields 1000x750.
        optionsOri.inSampleSize = calculateInSampleSize(optionsOri, scaledWidth, scaledHeight);
        optionsOri.inJustDecodeBounds = false;
        optionsOri.inDither = false;
        optionsOri.inPurgeable = true;
        optionsOri.inInputShareable = true;
        optionsOri.inTempStorage = new byte[16384];
        try {
            b = BitmapFactory.decodeFile(originalPath, optionsOri);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // Null when memory ran out, or when the size was read but the pixels don't decode.
        if (b == null) {
            return null;
        }
        Bitmap bitmapModified = null;
        // Returns null only when both sides are non-positive.
        if (scaledWidth <= 0 && scaledHeight <= 0) {
            return null;
        }
        try {
            bitmapModified = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception2) {
            exception2.printStackTrace();
            return null;
        }
        // After the full decode, outWidth and outHeight hold the sampled size, so here 1080/1000
        // and 810/750 both give 1.08.
        float ratioX = ((float) scaledWidth) / ((float) optionsOri.outWidth);
        float ratioY = ((float) scaledHeight) / ((float) optionsOri.outHeight);
        float middleX = ((float) scaledWidth) / 2.0f;
        float middleY = ((float) scaledHeight) / 2.0f;
        Matrix scaleMatrix = new Matrix();
        // Drawing the bitmap centred and scaling about the centre makes it fill the target:
        // 1000x750 drawn at (40, 30) and scaled 1.08 about (540, 405) covers 0 to 1080 by 0 to
        // 810.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(bitmapModified);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(b, middleX - ((float) (b.getWidth() / 2)), middleY - ((float) (b.getHeight() / 2)), new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface exif = new ExifInterface(originalPath);
            // Orientation values other than the three rotations leave the matrix as identity; 90
            // and 270 swap the result's width and height. An IOException keeps the unrotated
            // bitmap.
            int exifOR = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (exifOR == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
            } else if (exifOR == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
            } else if (exifOR == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
            }
            bitmapModified = Bitmap.createBitmap(bitmapModified, 0, 0, bitmapModified.getWidth(), bitmapModified.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Re-encoding at JPEG quality 85 and decoding again returns a bitmap with JPEG's lossy
        // detail and no alpha.
        bitmapModified.compress(Bitmap.CompressFormat.JPEG, 85, bos);
        byte[] array = bos.toByteArray();
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The height limit subtracts the status bar plus 128 from the screen height, and the width
     * limit subtracts 20, each amount passed through dpToPx. The integer percent can exceed 100
     * and so enlarge. Example: a 1500 height limit and a 1080x810 bitmap give percent 185 and
     * 1998x1498; with a 1040 width limit the percent becomes 96 and the size 1036x777.
     */
    private void computeScale(Bitmap bitmapOriginal) {
        int originalWidth = bitmapOriginal.getWidth();
        int originalHeight = bitmapOriginal.getHeight();
        int maxHeigth = getScreenHeight() - frame_AppUtils_RQ.dpToPx(frame_AppUtils_RQ.pxToDp(getStatusBarHeight(context)) + 128);
        int maxWidth = getScreenWidth() - frame_AppUtils_RQ.dpToPx(20);
        this.percent = (maxHeigth * 100) / originalHeight;
        updateScaledSize(originalWidth, originalHeight);
        if (this.scaledHeight > maxHeigth) {
            this.percent = (maxHeigth * 100) / originalHeight;
            updateScaledSize(originalWidth, originalHeight);
        } else if (this.scaledWidth > maxWidth) {
            this.percent = (maxWidth * 100) / originalWidth;
            updateScaledSize(originalWidth, originalHeight);
        }
    }

    public Bitmap loadScaledBitmap(String originalPath) {
        Bitmap bitmapOriginal = loadBitmap(originalPath);
        // Null, as from loadBitmap, when the file doesn't decode.
        if (bitmapOriginal == null) {
            return null;
        }
        computeScale(bitmapOriginal);
        return Bitmap.createScaledBitmap(bitmapOriginal, this.scaledWidth, this.scaledHeight, true);
    }

    /**
     * Starts from the smaller rounded ratio of source to requested size, or 1 when the source
     * already fits.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // The sample size then grows by one until the sampled pixel count is at most twice the
        // requested. Example: 12,000,000 / 16 = 750,000 is below the cap 1,749,600, so 4 stays.
        float totalPixels = width * height;
        float totalReqPixelsCap = (reqWidth * reqHeight) * 2;
        while (true) {
            if (totalPixels / ((float) (inSampleSize * inSampleSize)) <= totalReqPixelsCap) {
                return inSampleSize;
            }
            inSampleSize = inSampleSize + 1;
        }
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Integer math truncates, e.g. 96 percent of 1080 gives 1036.
     */
    private void updateScaledSize(int originalWidth, int originalHeight) {
        this.scaledHeight = (this.percent * originalHeight) / 100;
        this.scaledWidth = (this.percent * originalWidth) / 100;
    }

    /**
     * Applies the same fit as loadScaledBitmap to a bitmap already in memory.
     */
    public Bitmap scaleBitmap(Bitmap image) {
        computeScale(image);
        return Bitmap.createScaledBitmap(image, this.scaledWidth, this.scaledHeight, true);
    }

    /**
     * Reads the platform status_bar_height dimension in pixels, or 0 when it is not found.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
