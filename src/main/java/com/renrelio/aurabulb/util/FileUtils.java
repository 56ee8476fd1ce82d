/*
 * Writes timestamped text log lines and PNG bitmaps into folders at the root of external storage,
 * reads saved PNGs back by a numeric name, and rescales bitmaps in memory. File names are the
 * caller's string or long plus a .txt or .png suffix. A bitmap saved with String.valueOf of a long
 * is therefore found again by getLocalBitmap and getLocalBitmapPath with that same long. File
 * errors are printed and swallowed rather than thrown, and getLocalBitmap signals a failed read by
 * returning null.
 */
package com.renrelio.aurabulb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class FileUtils {


    public static final String TAG = "octopus.FileLog";

    /**
     * 把日志内容写入指定文件
     *
     * @param fileName 文件名
     * @param log      要写入的内容
     */
    public static void writeLogToFile(String fileName, String log) {
        FileWriter fw = null;
        // A formatter is built on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(System.currentTimeMillis());
        String fullPathString = Environment.getExternalStorageDirectory()
                + "/";
        Log.i(TAG, fullPathString);
        // Logs go to an AuraBulb folder at the storage root, and mkdirs also creates any missing
        // parent folders.
        File fl = new File(fullPathString, "AuraBulb");
        if (!fl.exists()) {
            fl.mkdirs();
        }
        File tf = new File(fl, fileName + ".txt");
        try {
            if (!tf.exists()) {
                tf.createNewFile();
            }

            // Opening in append mode keeps earlier entries, so each call adds to the end of the
            // file.
            fw = new FileWriter(tf, true);
            // A newline is added only when the message lacks one, so each entry ends in exactly
            // one: "msg" is written as "<time> : msg\n", and "msg\n" gets no second newline.
            if (!log.endsWith("\n")) {
                fw.write(dateString + " : " + log + "\n");
            } else {
                fw.write(dateString + " : " + log);
            }
            fw.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把日志内容写入指定文件
     *
     * @param fileName 文件名
     * @param log      要写入的内容
     */
    public static void writeSingleLogToFile(String fileName, String log) {
        FileWriter fw = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(System.currentTimeMillis());
        String fullPathString = Environment.getExternalStorageDirectory()
                + "/";
        Log.i(TAG, fullPathString);
        // This variant writes to an acsno folder and never adds a newline, so consecutive entries
        // run together unless the caller ends each message with one.
        File fl = new File(fullPathString, "acsno");
        if (!fl.exists()) {
            fl.mkdirs();
        }
        File tf = new File(fl, fileName + ".txt");
        try {
            if (!tf.exists()) {
                tf.createNewFile();
            }

            fw = new FileWriter(tf, true);
            fw.write(dateString + " : " + log);
            fw.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
        String fullPathString = Environment.getExternalStorageDirectory()
                + "/";
        File fl = new File(fullPathString, "AuraBulb");
        if (!fl.exists()) {
            // mkdir creates only the last folder level, unlike mkdirs in the log writers.
            fl.mkdir();
        }

        File tf = new File(fl, bitName + ".png");

        try {
            // The result of createNewFile is ignored; if the file already exists, the
            // FileOutputStream below truncates it, so the old image is overwritten.
            tf.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(tf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here skips compress when the file cannot be opened.
            return;
        }
        // PNG is lossless, so Android ignores the quality value for this format.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getLocalBitmap(long time_stamp) {
        String fullPathString = Environment.getExternalStorageDirectory()
                + "/";
        File fl = new File(fullPathString, "AuraBulb");
        if (!fl.exists()) {
            fl.mkdir();
        }
        File tf = new File(fl, time_stamp + ".png");
        // A missing file throws FileNotFoundException, an IOException, so the method returns null.
        // decodeStream also returns null when the data is not a decodable image.
        try (FileInputStream fis = new FileInputStream(tf)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the path without checking that the file exists, but it creates the AuraBulb folder as
     * a side effect.
     */
    public static String getLocalBitmapPath(long time_stamp) {
        String fullPathString = Environment.getExternalStorageDirectory()
                + "/";
        File fl = new File(fullPathString, "AuraBulb");
        if (!fl.exists()) {
            fl.mkdir();
        }
        File tf = new File(fl, time_stamp + ".png");

        return tf.getAbsolutePath();
    }

    public static Bitmap scaleBitmap(Bitmap bitmapOrg, int newWidth, int newHeight) {
        // 获取这个图片的宽和高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight, width / 2, height / 2);

        DLog.i(TAG, "原来大小 : width : " + width + " , height : " + height + " , " +
                "缩小比例 : scaleWidth : " + scaleWidth + " , scaleHeight : " + scaleHeight);

        // Passing true for the filter smooths pixels while the matrix scales the whole source
        // rectangle into the new bitmap.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                height, matrix, true);

        return resizedBitmap;
    }

}
