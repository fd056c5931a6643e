package com.zalritix.istouch.client.screenmoving.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A contact: from the phone book (type 0) or SIM (type 1), or a recommendation of the social
 * service (type 1 "add", 2 "invite", 3 already a friend). faceImg is a photo id or an image URL.
 */
public class ContactLiebiao implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String phoneNo;
	private int type;
	private long userId;
	private String faceImg;

	public ContactLiebiao() {
	}

	/**
	 * An entry of getUserAddrBooksList's "result": nickName, phoneNo, uid, faceImg, type.
	 */
	public ContactLiebiao(JSONObject json) {
		name = json.optString("nickName");
		phoneNo = json.optString("phoneNo");
		userId = json.optLong("uid");
		faceImg = json.optString("faceImg");
		type = json.optInt("type");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getFaceImg() {
		return faceImg;
	}

	public void setFaceImg(String faceImg) {
		this.faceImg = faceImg;
	}
}
