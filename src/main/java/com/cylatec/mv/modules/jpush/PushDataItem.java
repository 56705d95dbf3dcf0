/*
 * Serializable holder for a push command: target user, command type, subtype and target id.
 */
package com.cylatec.mv.modules.jpush;

import java.io.Serializable;

public class PushDataItem implements Serializable {
    public String uid;          //消息将要发送给的用户的uid
    public String type;         //“命令”类的总类
    public String subtype;      //“命令”子类型
    public String targetid;     //“命令”相关的目标id
}
