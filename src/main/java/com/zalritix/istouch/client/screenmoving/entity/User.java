/*
 * A user stored through LitePal, plus an in-memory list of that user's service addresses. Building
 * a User from JSON writes to the database: it updates every row with the same uid or inserts one,
 * loads the row back to learn its database id, then updates or inserts each service address keyed
 * by service type and that id. getJidAddr later picks the address whose service type is 2 from the
 * in-memory list. sk, derUid and address are not read from JSON and are filled only through
 * setters.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 用户使用的一个比较通用的Bean
 */

public class User extends DataSupport implements Serializable{
    public static final long serialVersionUID = 1L;
    private long uid;
    private String nickName;
    private String faceImg;
    private String phoneNo;
    private int userAuth;
    private String xmppCode;

    private String jid;

    private String jidAddr;

    private String sk;
    private int id;

    /**
     * Filled by the JSON constructor, one entry per element of the 'serviceAddrs' array, in array
     * order.
     */
    public List<ServiceAddress> serviceAddrs;

    public ServiceAddress address;

    /**
     * Raw text of the 'serviceAddrs' value: optString turns a JSON array into its JSON text, and
     * gives an empty string when the key is absent.
     */
    public String serviceaddr;



    public User(JSONObject json) {//通过json内容构造用户对象，并保存到数据库
        serviceAddrs = new ArrayList<ServiceAddress>();
        this.uid = json.optLong("uid");
        this.nickName = json.optString("nickName");
        this.faceImg = json.optString("faceImg");
        this.phoneNo = json.optString("phoneNo");
        this.userAuth = json.optInt("userAuth");
        this.jid = json.optString("jid");
        this.xmppCode = json.optString("xmppCode");
        this.serviceaddr = json.optString("serviceAddrs");

        JSONArray serviceAddress = json.optJSONArray("serviceAddrs");

        serviceAddrs.clear();

        // An existing uid is updated through updateAll on every row with that uid; otherwise this
        // object is inserted. Either way the database id used below comes from the fresh lookup,
        // not from this object.
        if (User.find(this.uid) != null) {//此用户存在，更新此用户数据
            this.update(this);
        } else {//此用户不存在，添加进数据库
            this.save(this);
        }

        // Reloaded by uid so getId gives the stored row's id for linking addresses; with several
        // rows of one uid, find returns the first.
        User user = User.find(this.uid);//查找出该用户

        //解析json，将服务地址持久化到数据库中
        for (int i = 0; serviceAddress != null && i < serviceAddress.length(); i++) {
            // The loop condition checks for a missing array, so without 'serviceAddrs' nothing is
            // written and the list stays empty. Each element is matched on service type plus
            // user_id; for example type 2 and user_id 7 query with the arguments "2" and "7".
            int user_id = user.getId();
            JSONObject jsonAddr = serviceAddress.optJSONObject(i);
            int serviceType = jsonAddr.optInt("serviceType");
            String serviceAddr = jsonAddr.optString("serviceAddr");

            ServiceAddress address = new ServiceAddress(serviceType, serviceAddr);

            List<ServiceAddress> list = DataSupport.where("servicetype = ? and user_id = ?",
                    address.getServiceType() + "", user_id + "").find(ServiceAddress.class);//查找

            // Matching rows take this address through updateAll under the same condition, and the
            // object added to the list has no database id of its own. A new row gets user_id set
            // before saving so it links to the user.
            if (list != null && list.size() > 0) {//存在相同的服务地址，更新其值
                address.updateAll("servicetype = ? and user_id = ?",
                        address.getServiceType() + "", user_id + "");
                serviceAddrs.add(address);
            } else {//不存在，添加进数据库
                address.setUser_id(user_id);
                boolean flag = address.save(address);

                serviceAddrs.add(address);
                Log.i("HHHHHHHH","flag address" + flag);
            }
        }
    }

    public String getPhoneNo() {
        return phoneNo;
    }
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
    public long getUid() {
        return uid;
    }
    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * Keeps the last address of type 2: with types [1, 2, 2] and addresses a, b, c it returns c.
     * With none of type 2 it returns whatever jidAddr already held, null or a value from
     * setJidAddr or an earlier call. A value that is found is also stored in jidAddr.
     */
    public String getJidAddr() {
        // 取服务类型为2的服务地址
        for (int i = 0; i < serviceAddrs.size(); i++) {
            ServiceAddress tempAddress = serviceAddrs.get(i);
            if (tempAddress.getServiceType() == 2) {
                jidAddr = tempAddress.getServiceAddr();
            }
        }

        return jidAddr;
    }

    public void setJidAddr(String jidAddr) {
        this.jidAddr = jidAddr;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getServiceaddr() {
        return serviceaddr;
    }
    public void setServiceaddr(String serviceaddr) {
        this.serviceaddr = serviceaddr;
    }

    public String getXmppCode() {
        return xmppCode;
    }
    public void setXmppCode(String xmppCode) {
        this.xmppCode = xmppCode;
    }
    private long derUid;

    public long getDerUid() {
        return derUid;
    }
    public void setDerUid(long derUid) {
        this.derUid = derUid;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getFaceImg() {
        return faceImg;
    }
    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }
    public int getUserAuth() {
        return userAuth;
    }
    public void setUserAuth(int userAuth) {
        this.userAuth = userAuth;
    }

    public List<ServiceAddress> getServiceAddrs() {
        return serviceAddrs;
    }

    public void setServiceAddrs(List<ServiceAddress> serviceAddrs) {
        this.serviceAddrs = serviceAddrs;
    }

    public ServiceAddress getAddress() {
        return address;
    }
    public void setAddress(ServiceAddress address) {
        this.address = address;
    }

    /**
     * Used for callers that fill fields through setters; it only creates an empty address list and
     * touches no database.
     */
    public User() {
        super();
        serviceAddrs = new ArrayList<ServiceAddress>();

    }


    /**
     * Exceptions from saveThrows are printed and not rethrown, so the caller cannot tell whether
     * the insert happened.
     */
    public void save(User user){
        try {
            user.saveThrows();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes this object's values to all rows whose uid matches and returns how many rows changed.
     */
    public int update(User user){
        return user.updateAll("uid = ?", user.getUid() + "");
    }

    /**
     * For uid 42 the query passes "42" as the argument; the first matching row is returned, or
     * null when none matches.
     */
    public static User find(long uid){
        List<User> users = DataSupport.where("uid = ?", uid + "").find(User.class);
        if(users != null && users.size() > 0){
            return users.get(0);
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
