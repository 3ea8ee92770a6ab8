package com.fenbevex.golibrary;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's MediaPlayer plays only data sources it has media info for, so MediaPlayer.create
 * gives null for the app's raw sounds: with this shadow every data source plays as a short clip.
 */
@Implements(MediaPlayer.class)
public class ShadowAppMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo());
        }
        super.doSetDataSource(dataSource);
    }
}
