package com.alratix.aiyov.bean;

/**
 * A message of /message/getMessages. All values are strings: msgType "3" is a friend's comment,
 * whose id is in param. isChecked is local ("1" chosen, "0" not); it starts as "0", so a reply
 * without it still reads as not chosen.
 */
public class NoticeEntity {
    private String msgId;
    private String msgType;
    private String param;
    private String title;
    private String sendTime;
    private String isChecked = "0";

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Toggles the flag: "1" becomes "0", anything else becomes "1".
     */
    public void setIsChecked() {
        this.isChecked = "1".equals(isChecked) ? "0" : "1";
    }
}
