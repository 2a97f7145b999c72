/*
 * Makes a smaller copy of an image file. It reads the image bounds, picks a power-of-two sample
 * size, decodes at that size, rotates by the EXIF orientation and writes the result under a folder
 * in external storage with the original file name. PNG names stay PNG and everything else is
 * written as JPEG. Any failure, including a folder that cannot be created, gives null instead of a
 * file.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CompressFile {
    public static File getCompressedImageFile(File file, Context mContext) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            if(getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")){
                o.inSampleSize = 6;
            } else {
                o.inSampleSize = 6;
            }
            FileInputStream inputStream = new FileInputStream(file);

            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            final int REQUIRED_SIZE = 100;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Doubles the scale while halving it again would keep both sides at or above 100. For
            // 1600x1200: scale 2 gives 800x600, 4 gives 400x300, 8 gives 200x150, then 100x75 at
            // the next step fails, so scale is 8. Images under 200 on a side keep scale 1.
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            // A fresh stream is opened because the first one was consumed by the bounds decode.
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);

            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Bitmap rotatedBitmap = null;
            // Only the three rotation values are handled; mirrored or transposed orientations fall
            // to default and are kept as decoded.
            switch(orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(selectedBitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(selectedBitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(selectedBitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = selectedBitmap;
            }

            inputStream.close();

            // mkdir creates only this last directory level; if it fails the method returns null.
            File directory = new File(Environment.getExternalStorageDirectory()+ "/" + "FolderName");
            if (!directory.exists()) {
                boolean isFileCreated = directory.mkdir();
                if(!isFileCreated){
                    return null;
                }
            }
            File file1 = new File(new File(directory.getAbsolutePath()), file.getName());
            // An existing file of the same name is deleted so that the copy replaces it.
            if(file1.exists()){
                file1.delete();
            }

            FileOutputStream outputStream = new FileOutputStream(file1);
            // Only the exact extensions "png" and "PNG" keep PNG format; any other name, e.g.
            // "photo.jpeg" or "x.Png", is written as JPEG at quality 100.
            if(getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")) {
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, outputStream);
            } else {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            outputStream.close();
            return file1;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the text after the last dot, e.g. "a.b.PNG" gives "PNG"; a name with no dot has
     * lastIndexOf -1 and returns the whole name.
     */
    public static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new bitmap rotated by angle degrees with filtering on; for 90 or 270 width and
        // height swap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
}
