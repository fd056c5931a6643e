/*
 * Describes a connection state and its device list, built either from a full JSON object or from a
 * bare JSON array of devices. The object form reads the isWiff flag, the intranet address and a
 * nested devices array; the array form fills only the list.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectedInfo {
    private boolean isWiff;
    private String intranetIp;
    private List<Devices> list;

    /**
     * getList returns null until setList is called on an instance built this way.
     */
    public ConnectedInfo() {
    }
    
    public ConnectedInfo(JSONObject json) {
        isWiff = json.optBoolean("isWiff");
        intranetIp = json.optString("intranetIp");
        JSONArray array = json.optJSONArray("devices");
        list = new ArrayList<Devices>();
        // The null check makes an absent devices key produce an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            Devices device = new Devices(array.optJSONObject(i));
            list.add(device);
        }
    }
    
    
    /**
     * Every element must be an object. Keys are mapped one by one, with userId stored as the
     * device's tvAnonymousUid and intranetIp left null.
     */
    public ConnectedInfo(JSONArray array) {
        list = new ArrayList<Devices>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Devices device = new Devices();
            device.setTvAnonymousUid(json.optString("userId"));
            device.setjId(json.optString("jId"));
            device.setJidAddr(json.optString("jidAddr"));
            device.setState(json.optString("state"));
            device.setTvName(json.optString("tvName"));
            list.add(device);
        }
    }

    
    public boolean isWiff() {
        return isWiff;
    }

    
    public void setWiff(boolean isWiff) {
        this.isWiff = isWiff;
    }

    
    public String getIntranetIp() {
        return intranetIp;
    }

    
    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }

    
    public List<Devices> getList() {
        return list;
    }

    
    public void setList(List<Devices> list) {
        this.list = list;
    }

}
