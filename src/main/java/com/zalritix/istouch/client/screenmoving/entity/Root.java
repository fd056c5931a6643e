/*
 * Describes one top-level assortment: id, name, background image, action type, two support flags
 * kept as strings, and a list of AssortSecond built one per element of the JSON 'assortList'
 * array. The JSON constructor is the only way to create one. Its whole body sits in a try block
 * that prints any exception and returns whatever fields were set before the failure.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 看点的定义
 */

public class Root implements Serializable{
    private static final long serialVersionUID = 1L;
    private String supportSearch;
    private String actionType;
    private String supportOwn;


    public Root(JSONObject json){
        try {
            // optInt yields 0 for an absent assortId; the optString calls below yield empty
            // strings for absent keys.
            this.assortId = json.optInt("assortId");
            this.assortName = json.optString("assortName");
            this.backimg = json.optString("backimg");
            this.actionType = json.optString("actionType");
            this.supportOwn = json.optString("supportOwn");
            this.supportSearch = json.optString("supportSearch");

            // The list is built in a local and assigned only after the loop ends, so if
            // 'assortList' is missing or an element fails to convert, assortLists stays null
            // instead of holding part of the list, while the fields set above keep their values.
            JSONArray assortArray = json.optJSONArray("assortList");
            List<AssortSecond> lists = new ArrayList<AssortSecond>();
            for(int i = 0 ;i < assortArray.length(); i++){
                AssortSecond second = new AssortSecond(assortArray.optJSONObject(i));
                lists.add(second);
            }
            this.assortLists = lists;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int assortId;
    private String assortName;

    public void setAssortId(int assortId) {
        this.assortId = assortId;
    }

    public int getAssortId() {
        return this.assortId;
    }

    public void setAssortName(String assortName) {
        this.assortName = assortName;
    }

    public String getAssortName() {
        return this.assortName;
    }

    private String backimg;

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public String getBackimg() {
        return this.backimg;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionType() {
        return this.actionType;
    }

    public void setSupportOwn(String supportOwn) {
        this.supportOwn = supportOwn;
    }

    public String getSupportOwn() {
        return this.supportOwn;
    }

    public void setSupportSearch(String supportSearch) {
        this.supportSearch = supportSearch;
    }

    public String getSupportSearch() {
        return this.supportSearch;
    }

    /**
     * Null when construction did not reach the assignment above; otherwise in the same order as
     * the JSON array.
     */
    private List<AssortSecond> assortLists;

    public void setAssortList(List<AssortSecond> assortList) {
        this.assortLists = assortList;
    }

    public List<AssortSecond> getAssortList() {
        return this.assortLists;
    }

}
