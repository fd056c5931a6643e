/*
 * A service address stored through LitePal: a numeric service type, an address string and a
 * user_id that links it to a stored User. User's JSON constructor looks up rows by service type
 * and user_id, then either updates the matches or sets user_id and saves a new row.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 服务地址bean
 */
public class ServiceAddress extends DataSupport implements Serializable{
    public static final long serialVersionUID = 1L;
    private int id;
    /**
     * 服务类型
     */
    private int serviceType;
    /**
     * 服务地址
     */
    private String serviceAddr;

    private int user_id;

    public ServiceAddress(int serviceType, String serviceAddr) {
        super();
        this.serviceType = serviceType;
        this.serviceAddr = serviceAddr;
    }
    public ServiceAddress() {
        super();
    }
    public int getServiceType() {
        return serviceType;
    }
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
    public String getServiceAddr() {
        return serviceAddr;
    }
    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }


    /**
     * Saves the argument rather than this object and returns LitePal's success flag.
     */
    public boolean save(ServiceAddress sAddress){
        return sAddress.save();
    }

    /**
     * Updates the stored row whose id equals the argument's id and returns the number of rows
     * changed.
     */
    public int update(ServiceAddress sAddress){
        return sAddress.update(sAddress.getId());
    }


    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getUser_id() {
        return this.user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
