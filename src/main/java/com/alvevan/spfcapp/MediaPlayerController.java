/*
 * Keeps the first MediaPlayerController created in the static instance field; later constructions
 * leave it unchanged.
 */
package com.alvevan.spfcapp;

import data.Audio;

import java.util.List;

public class MediaPlayerController {

    List<Audio> audioList;
    MediaPlayerService mediaPlayerService;

    public static MediaPlayerController instance;

    public MediaPlayerController() {
        if (instance == null) instance = this;
    }
}
