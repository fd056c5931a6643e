/*
 * Carries one second-level assort entry read from JSON into private fields with getter and setter
 * pairs. It implements Serializable, and every field is an int or a String.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AssortSecond implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int assortId;
	private String assortName;
	private String img;
	private String newImg;
	private String actionType;

	public AssortSecond(JSONObject json) {
		// The opt accessors do not throw for absent keys; those give 0 for assortId and empty
		// strings for the rest.
		try {
			assortId = json.optInt("assortId");
			assortName = json.optString("assortName");
			img = json.optString("img");
			newImg = json.optString("newImg");
			actionType = json.optString("actionType");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAssortId(int assortId) {
		this.assortId = assortId;
	}

	public int getAssortId() {
		return assortId;
	}

	public void setAssortName(String assortName) {
		this.assortName = assortName;
	}

	public String getAssortName() {
		return assortName;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	public void setNewImg(String newImg) {
		this.newImg = newImg;
	}

	public String getNewImg() {
		return newImg;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionType() {
		return actionType;
	}
}
