/*
 * Reads an anonymous account from a JSON object, first its scalar fields through opt accessors,
 * then every entry of the serviceAddrs array into a list of ServiceAddress pairs. After
 * construction the values are read and replaced through plain getters and setters.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnonymousUser {

	private long uid;
	private String jid;
	private String xmppCode;
	private long defUid;
	private String sk;

	private List<ServiceAddress> serviceAddrs;

	public AnonymousUser(JSONObject json) {
		this.uid = json.optLong("uid");
		this.jid = json.optString("jid");
		this.xmppCode = json.optString("xmppCode");
		this.defUid = json.optLong("defUid");
		this.sk = json.optString("sk");

		serviceAddrs = new ArrayList<AnonymousUser.ServiceAddress>();
		// The object must carry a serviceAddrs array whose entries are objects, because
		// optJSONArray and optJSONObject return null otherwise and the next calls would then
		// throw.
		JSONArray serviceAddress = json.optJSONArray("serviceAddrs");
		for (int i = 0; i < serviceAddress.length(); i++) {
			JSONObject jsonAddr = serviceAddress.optJSONObject(i);
			int serviceType = jsonAddr.optInt("serviceType");
			String serviceAddr = jsonAddr.optString("serviceAddr");
			ServiceAddress address = new ServiceAddress(serviceType, serviceAddr);
			serviceAddrs.add(address);
		}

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

	public String getXmppCode() {
		return xmppCode;
	}

	public void setXmppCode(String xmppCode) {
		this.xmppCode = xmppCode;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public long getDefUid() {
		return defUid;
	}

	public void setDefUid(long defUid) {
		this.defUid = defUid;
	}

	public List<ServiceAddress> getServiceAddrs() {
		return serviceAddrs;
	}

	/**
	 * Replaces the list wholesale; getServiceAddrs returns this same list object, so edits through
	 * it change the account.
	 */
	public void setServiceAddrs(List<ServiceAddress> serviceAddrs) {
		this.serviceAddrs = serviceAddrs;
	}

	/**
	 * An inner, non-static class, so each instance keeps a reference to the AnonymousUser that
	 * created it.
	 */
	public class ServiceAddress {

		public int serviceType;
		public String serviceAddr;

		public ServiceAddress(int serviceType, String serviceAddr) {
			this.serviceType = serviceType;
			this.serviceAddr = serviceAddr;
		}

	}
}
