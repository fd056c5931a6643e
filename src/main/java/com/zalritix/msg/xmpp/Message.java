/*
 * Lombok bean for one message: sender, recipients, numeric type, persistence value, subject, body
 * and extension map.
 */
package com.zalritix.msg.xmpp;

import java.util.Map;

import lombok.Data;

@Data
public class Message {

	private ComNode from;
	private ComNode[] to;

	private int type;

	private int persistent;

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 内容
	 */
	private String body;

	private Map<String, String> extensions;
}
