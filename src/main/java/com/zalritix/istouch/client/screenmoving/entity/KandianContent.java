/*
 * Holds one category of featured content and its programs, filled either from a server JSON object
 * or through setters, and serializable together with the Program entries in its list. The JSON
 * constructor copies the scalar keys, turns each element of the 'programes' array into a Program,
 * then reads the descriptive keys. assortId and type are not read from JSON and keep 0 unless set.
 * Two accessor pairs, getProgramess/setProgramess and getProgrames/setProgrames, read and write
 * one shared list field.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于获取看点节目的信息
 */

public class KandianContent implements Serializable{

    /**
     * Serialization version; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field at its Java default, so strings and the program list are null and numbers
     * 0 until setters run.
     */
    public KandianContent(){

    }

    /**
     * org.json's optString returns an empty string and optInt returns 0 for absent keys, so after
     * this constructor the string fields are never null and a missing catgId reads as 0.
     */
    public KandianContent(JSONObject json){
        this.catgId = json.optInt("catgId");
        this.catgName = json.optString("catgName");
        this.orderType = json.optString("orderType");
        this.programOrder = json.optString("programOrder");
        this.img = json.optString("img");
        this.smallLogo = json.optString("smallLogo");
        this.newImg = json.optString("newImg");
        this.clickRate = json.optString("clickRate");
        this.lastUpdate = json.optString("lastUpdate");
        this.updateTime = json.optString("updateTime");
        this.actionUrl = json.optString("actionUrl");

        // The array is fetched with optJSONArray and its length is used directly, so the input
        // object needs a 'programes' array; an empty array gives an empty list.
        JSONArray array = json.optJSONArray("programes");
        programess = new ArrayList<Program>();
        // Order is kept: element i of the array becomes list index i, so an array of three objects
        // yields three Program entries in the same order.
        for(int i=0; i< array.length(); i++){
            Program p = new Program(array.optJSONObject(i));
            programess.add(p);
        }

        this.director = json.optString("director");
        this.leading = json.optString("leading");
        this.year = json.optString("year");
        this.tag = json.optString("tag");
        this.desc = json.optString("desc");

    }

    /**
     * Not read by the JSON constructor; stays 0 until setAssortId is called.
     */
    private long assortId;
    /**
     * Backs both getProgramess and getProgrames; the getters return this list itself, so changes a
     * caller makes to it show up here.
     */
    private List<Program> programess;
    private String smallLogo;

    public long getAssortId() {
        return assortId;
    }

    public void setAssortId(long assortId) {
        this.assortId = assortId;
    }

    public List<Program> getProgramess() {
        return programess;
    }

    public void setProgramess(List<Program> programess) {
        this.programess = programess;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    /**
     * Not read by the JSON constructor; 0 until setType is called.
     */
    private int type;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int catgId;

    public void setCatgId(int catgId) {
        this.catgId = catgId;
    }

    public int getCatgId() {
        return this.catgId;
    }

    private String catgName;
    public void setCatgName(String catgName) {
        this.catgName = catgName;
    }

    public String getCatgName() {
        return this.catgName;
    }

    private String orderType;

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderType() {
        return this.orderType;
    }

    private String programOrder;

    public void setProgramOrder(String programOrder) {
        this.programOrder = programOrder;
    }

    public String getProgramOrder() {
        return this.programOrder;
    }

    private String img;

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return this.img;
    }

    private String newImg;

    public void setNewImg(String newImg) {
        this.newImg = newImg;
    }

    public String getNewImg() {
        return this.newImg;
    }

    private String clickRate;

    public void setClickRate(String clickRate) {
        this.clickRate = clickRate;
    }

    public String getClickRate() {
        return this.clickRate;
    }

    private String lastUpdate;

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    private String updateTime;

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    private String actionUrl;

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }


    /**
     * Writes the same field as setProgramess, so either setter replaces the list that both getters
     * return.
     */
    public void setProgrames(List<Program> programes) {
        this.programess = programes;
    }

    public List<Program> getProgrames() {
        return this.programess;
    }

    private String director;

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    private String leading;

    public String getLeading() {
        return leading;
    }

    public void setLeading(String leading) {
        this.leading = leading;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String year;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
