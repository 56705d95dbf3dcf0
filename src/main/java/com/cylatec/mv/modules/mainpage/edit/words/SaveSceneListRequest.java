/*
 * Holds a cloud-save request as public fields: a video id, a scene list already serialized to a
 * JSON string, and an edit state, which the two-argument constructor leaves at 0.
 */
package com.cylatec.mv.modules.mainpage.edit.words;

import java.io.Serializable;

/******************
 * 保存编辑列表到云端请求bean
 ********************/
public class SaveSceneListRequest implements Serializable {
    public String videoId;
    public String sceneList;
    /**
     * 编辑状态
     */
    public int editState;

    public SaveSceneListRequest(String vid, String sceneListJson) {
        this.videoId = vid;
        this.sceneList = sceneListJson;
    }

    public SaveSceneListRequest(String vid, String sceneListJson, int editState) {
        this.videoId = vid;
        this.sceneList = sceneListJson;
        this.editState = editState;
    }
}
