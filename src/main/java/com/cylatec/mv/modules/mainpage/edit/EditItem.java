/*
 * Serializable record of one editable video: template and media URLs, title and description,
 * export limit, screen ratio, image and text counts, the scene list, and render and edit state.
 */
package com.cylatec.mv.modules.mainpage.edit;

import com.cylatec.mv.modules.mainpage.edit.scene.SceneItem;

import java.io.Serializable;
import java.util.List;

public class EditItem implements Serializable {


    public int isEdit;
    public String id;
    public String tempId;
    public String videoUrl;
    public String musicUrl;
    public String audioCrop;
    public String title;
    public String desc;
    public String thumb;
    public int duration;
    public int limitExport;
    public int screenRatio;
    public int progress;
    public int imgCount;
    public int textCount;
    public List<SceneItem> sceneData;

    public String hasRender;
    public String videocode;
    /**
     * EditMainActivity reads this value: a non-zero value lets export proceed, and a value of 1
     * makes a save count as edited.
     */
    public int editState;
}
