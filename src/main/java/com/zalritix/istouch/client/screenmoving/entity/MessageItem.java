/*
 * Carries one message for the message center, built from a server JSON object: id, text from the
 * 'title' key, the 'time' string, a type, one sender and a list of recipients. Sender and
 * recipients are nested User objects holding uid, jid and nickname. The read flag defaults to
 * false when absent; faceImg and picId are not in the JSON and stay null and 0 until set.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来封装消息中心页面中消息中涉及到的需要展示的数据
 */

public class MessageItem {

    private String msgId;
    private String msgTip;//推送的信息内容
    private String msgTime;
    private String faceImg; // 图片
    private String type;
    private ArrayList<User> to;//可以有多个接收对象
    private User from;
    private boolean read;
    private int picId;


    /**
     * Non-static inner class, so each instance belongs to a MessageItem; inside MessageItem this
     * name means this nested class, not the entity User in the same package. Absent keys become
     * empty strings through optString.
     */
    public class User {
        public String uid;

        public String jid;

        public String nickname;

        public User(JSONObject jsonObject){
            this.uid = jsonObject.optString("uid");
            this.jid = jsonObject.optString("jid");
            this.nickname = jsonObject.optString("nickname");
        }
    }

    /**
     * The 'to' array is read with optJSONArray and its length used directly, so the JSON needs
     * that array; recipients are added in array order, and an empty array gives an empty list.
     */
    public MessageItem(JSONObject json){
        this.msgId = json.optString("msgId");
        this.msgTip = json.optString("title");
        this.msgTime = json.optString("time");
        this.type = json.optString("type");
        this.to = new ArrayList<User>();
        JSONArray array = json.optJSONArray("to");
        for(int i = 0 ; i < array.length(); i++){
            User toItem = new User(array.optJSONObject(i));
            to.add(toItem);
        }

        // The 'from' value is passed straight to the User constructor, which reads its three keys.
        this.from =new User(json.optJSONObject("from"));
        this.read = json.optBoolean("read", false);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public User getFrom() {
        return from;
    }

    public void setFrom(User from) {
        this.from = from;
    }

    public ArrayList<User> getTo() {
        return to;
    }

    public void setTo(ArrayList<User> to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getMsgTip() {
        return msgTip;
    }

    public void setMsgTip(String msgTip) {
        this.msgTip = msgTip;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }
}
