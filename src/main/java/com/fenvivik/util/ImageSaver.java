/*
 * Writes a bitmap as a PNG into a folder on external storage and asks the media scanner to index
 * it so galleries can list it. Each save gets a file name from the current time, kept in the
 * static lastFileName. Failures to open or write show a toast posted to the main thread.
 */
package com.fenvivik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImageSaver
{
    private String folderName = "/FenviVik";
    /**
     * Kept from the last saveToGallery call for the scan and the error toast.
     */
    private Context context;

    /**
     * Set before the file is written, so it holds the name even when the save fails.
     */
    public static String lastFileName = null;


    public void saveToGallery(Context context, Bitmap bitmap)
    {
        this.context = context;

        try {
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    folderName;

            String timestamp = createTimestamp();

            File folder = new File(folderPath);

            // The name is TOD plus the yyyy-MM-dd-HH-mm-ss time, so two saves in the same second
            // share it.
            lastFileName = "TOD" + timestamp + ".png";

            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, lastFileName);

            // A file of the same name is deleted so the new image replaces it.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream stream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 85 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
                stream.flush();
            } finally {
                // The stream closes even if compressing or flushing throws; the exception then
                // reaches the catches below.
                stream.close();
            }
            // Runs only after a complete write.
            scanFile(file);

        } catch (FileNotFoundException e) {
            // A folder or file that cannot be opened ends here.
            Log.d("Errer : ", e.getMessage());
            showSaveError();
        } catch (IOException e) {
            showSaveError();
        }
    }


    private void scanFile(File file)
    {
        // The completion callback does nothing; the scan just lets media providers pick up the
        // file.
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {

                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                }
        );
    }


    @SuppressLint("SimpleDateFormat")
    private String createTimestamp()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(c.getTime());
    }


    /**
     * Saving runs on a background thread, so the toast is shown from the main one.
     */
    private void showSaveError()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, "Picture cannot save to gallery", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
