/*
 * Holds one notification's id, time, title and body as strings, and is Serializable so it can
 * travel in an Intent or Bundle. The id has a setter but no getter, so only the time, title and
 * message can be read back from outside.
 */
package com.welvitro.myutils;

import java.io.Serializable;

public class NotifyBean implements Serializable {
    private String notifyId;        //消息ID
    private String notifyTime;      //消息时间
    private String notifyTitle;     //消息标题
    private String notifyMessage;   //消息内容

    public String getNotifyTime() {
        return notifyTime;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setNotifyMessage(String notifyMessage) {
        this.notifyMessage = notifyMessage;
    }
}
