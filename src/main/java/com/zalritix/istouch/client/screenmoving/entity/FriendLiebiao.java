/*
 * Stores a friend entry as a LitePal row linked to a local user through the user_id column. The
 * JSON constructor both parses the friend and writes it: it looks up the User for the given uid
 * and, when one is found, either updates the row that matches this friend's userId and that user
 * or saves a new row. find, update and unBundFriend select rows by the userid column together with
 * user_id or id.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class FriendLiebiao extends DataSupport implements Serializable {

	public static final long serialVersionUID = 1L;
	private String name;
	private String img;
	private String nickName;
	private long userId;
	private String phoneNumber;
	private String user_id;
	private int id;
	private String jid;
	private int type;
	private int authorType;
	private int friendAuthorType;

	private boolean ischeckOrNot;

	private String seeingSomeThing;
	private boolean canCheck = true;

	public FriendLiebiao() {

	}

	/**
	 * Construction has a database side effect; if no User is found for uid, nothing is written.
	 */
	public FriendLiebiao(JSONObject json,long uid) {
		this.name = json.optString("name");
		this.nickName = json.optString("nickName");
		this.userId = json.optLong("uid");
		this.phoneNumber = json.optString("phoneNo");
		this.img = json.optString("faceImg");
		this.jid = json.optString("jid");
		this.type = json.optInt("type");
		this.authorType = json.optInt("authorType");
		this.friendAuthorType = json.optInt("friendAuthorType");
		User userSql = new User();
		userSql = userSql.find(uid);
		if(userSql!=null){
			// The owner key is the user's uid as a decimal string, and user_id is set on this
			// object only before a first save.
			if(find(this, userSql.getUid()+"")!=null){
				update(this,userSql.getUid()+"");
			}else{
				setUser_id(userSql.getUid() + "");
				save(this);
			}
		}
	}

	public boolean isCanCheck() {
		return canCheck;
	}

	public void setCanCheck(boolean canCheck) {
		this.canCheck = canCheck;
	}
	

	public int getFriendAuthorType() {
		return friendAuthorType;
	}

	public void setFriendAuthorType(int friendAuthorType) {
		this.friendAuthorType = friendAuthorType;
	}

	public int getAuthorType() {
		return authorType;
	}

	public void setAuthorType(int authorType) {
		this.authorType = authorType;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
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

	public String getSeeingSomeThing() {
		return seeingSomeThing;
	}

	public void setSeeingSomeThing(String seeingSomeThing) {
		this.seeingSomeThing = seeingSomeThing;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isIscheckOrNot() {
		return ischeckOrNot;
	}

	public void setIscheckOrNot(boolean ischeckOrNot) {
		this.ischeckOrNot = ischeckOrNot;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Exceptions from saveThrows are printed and swallowed, so callers cannot tell whether the row
	 * was written.
	 */
	public void save(FriendLiebiao flb) {
		try {
			flb.saveThrows();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of rows LitePal updated; zero means no row matched this userId and owner.
	 */
	public int update(FriendLiebiao flb,String user_id) {
		return flb.updateAll("userid = ? and user_id = ? ", flb.getUserId()+"",user_id + "");
	}
	/**
	 * Returns the first matching row, or null when there is none.
	 */
	public FriendLiebiao find(FriendLiebiao flb,String user_id) {
		List<FriendLiebiao> flbs = DataSupport.where("userid = ? and user_id = ?", flb.getUserId()+"",user_id + "").find(FriendLiebiao.class);
		FriendLiebiao fl =null;
		if(flbs!=null&&flbs.size()>0){
			fl=flbs.get(0);
		}
		return fl;
	}
	/**
	 * A matching row must exist, because fl is used without a null check. The method clears
	 * user_id on that row, updates by userid and row id, and returns true if at least one row
	 * changed.
	 */
	public boolean unBundFriend(FriendLiebiao flb, String user_id) {
		FriendLiebiao fl = find(flb, user_id);
		fl.setUser_id("");
		int result = fl.updateAll("userid = ? and id = ? ", fl.getUserId()+"",fl.getId()+"");
		if(result>0){
			return true;
		}else{
			return false;
		}
	}

}
