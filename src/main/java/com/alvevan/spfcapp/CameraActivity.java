package com.alvevan.spfcapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo into the file Uri given as the intent data, through the system camera, and
 * returns RESULT_OK with the int extra "cam" (1 asks the upload to mirror a front-camera photo).
 */
public class CameraActivity extends MainActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    Uri target;
    /**
     * The system camera writes here, in the cache folder the FileProvider shares; the photo is
     * then copied into target.
     */
    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        target = getIntent().getData();
        photo = new File(new File(getCacheDir(), "imageview"), target.getLastPathSegment());

        // A recreated screen waits for the camera it already started.
        if (savedInstanceState == null) {
            photo.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.alvevan.spfcapp.provider", photo));
            try {
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && photo.length() > 0 && copy(photo, new File(target.getPath()))) {
            Intent result = new Intent();
            result.setData(target);
            // The system camera saves its photos unmirrored, so none is flipped.
            result.putExtra("cam", 0);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        photo.delete();
        finish();
    }

    boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
