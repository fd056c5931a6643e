/*
 * Lombok bean for one addressable party: uid, jid and nickname; the second constructor sets jid
 * only.
 */
package com.zalritix.msg.xmpp;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 可以为终端、人、应用号定义的基类
 */
@Data
@NoArgsConstructor
public class ComNode {
	private String uid;
	private String jid;
	private String nickname;

	public ComNode(String jid) {
		this.jid = jid;
	}
}
