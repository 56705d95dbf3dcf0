/*
 * Holds one scene: its title, thumbnails, page count and list of picture and text slots. It
 * answers whether every slot is ready and whether the user changed anything. isSelected is
 * transient, so it returns to false after deserialization.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import java.io.Serializable;
import java.util.List;

public class SceneItem implements Serializable {
    public int id;
    public String title;
    public String thumb;
    public String gif;
    public int pagenum;     //场景数
    public List<PicOrWordItem> scene;

    public transient boolean isSelected = false;  //默认没有选择

    /**
     * A one-way flag: setHasEdited only ever sets it to true.
     */
    private boolean hasEdited = false;  //该sceneItem是否被编辑过

    /**
     * A scene with no slots counts as ready. Otherwise any slot that is not ready makes the whole
     * scene not ready.
     */
    public boolean isEditReady() {
        /** 如果是空数据,那么认为是可以直接点到下一页的 */
        if (scene == null || scene.size() <= 0) {
            return true;
        }

        for (PicOrWordItem it : scene) {
            if (!it.isEditReady()) {
                return false;
            }
        }

        return true;
    }

    public int getUnReadyCount() {
        int unReadyCount = 0;
        if (scene == null || scene.size() <= 0) {
            return 0;
        }

        for (PicOrWordItem it : scene) {
            if (!it.isEditReady()) {
                unReadyCount += 1;
            }
        }

        return unReadyCount;
    }

    /**
     * 设置有编辑过一次,目前主要判断规则如下:
     * 1.用户更改过图片或者文字
     * 2.用户上传过图片插入文字
     */
    public void setHasEdited(){
        if (hasEdited){
            return;
        }
        hasEdited = true;
    }

    /**
     * 该场景是否被更改过,目前主要的判断标准如下:
     * 1.替换过默认图或者替换过默认文字
     */
    public boolean getHasEdited(){
        return hasEdited;
    }
}
