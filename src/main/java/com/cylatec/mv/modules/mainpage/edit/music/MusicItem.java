/*
 * One track row in the music list: the track's data fields plus the isUsing, isDefault and
 * isPlaying flags that MusicListActivity sets and its adapter reads to draw the row.
 */
package com.cylatec.mv.modules.mainpage.edit.music;

import java.io.Serializable;

public class MusicItem implements Serializable{
    public String id;
    public String title;
    public String url;
    public int dateline;
    public String duration;
    public String type;
    public String kugou_hash;
    public String cat_id;
    public int is_top;
    public int usages;
    public Object qq_hash;
    public boolean isUsing;
    public boolean isDefault;//是否是默认的

    public int isPlaying;//0：未播放；1：播放中；2：暂停中
}
