/*
 * Builds its view in code, with no layout: any "contentType" other than 1, including a missing
 * extra, shows a photo. A video starts at once with system controls; a photo is loaded onto a
 * black background by UTILS.getImageAt.
 */
package com.alvevan.spfcapp;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import utils.UTILS;

/**
 * Shows a tweet's media full screen: the "content" url is a photo for "contentType" 0 and a video
 * for 1.
 */
public class MediaPlayActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentType = getIntent().getIntExtra("contentType", 0);
        String content = getIntent().getStringExtra("content");

        if (contentType == 1) {
            VideoView video = new VideoView(this);
            setContentView(video);
            // The MediaController shows play, pause and seek controls over the video when it is
            // touched.
            video.setMediaController(new MediaController(this));
            video.setVideoURI(Uri.parse(content));
            video.start();
        } else {
            ImageView image = new ImageView(this);
            image.setBackgroundColor(Color.BLACK);
            setContentView(image);
            UTILS.getImageAt(activity, content, image);
        }
    }
}
