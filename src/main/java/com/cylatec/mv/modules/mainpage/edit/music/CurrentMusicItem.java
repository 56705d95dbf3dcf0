/*
 * Serializable intent payload for the music list screen: audio is the music currently set for the
 * video, and defaultAudio is the default track shown at the top of the list.
 */
package com.cylatec.mv.modules.mainpage.edit.music;

import java.io.Serializable;

public class CurrentMusicItem implements Serializable{

    public AudioBean audio;
    public AudioBean defaultAudio;

    public static class AudioBean implements Serializable{
        public String musicId;
        public String url;
        public String title;
        public String duration;
        public String url_origin;
        public String crop;

    }
}
