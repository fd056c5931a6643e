/*
 * Wraps a MUC invitation received through Jaxmpp so the application can read its reason and either
 * join or decline the room. The MUC module is looked up once in the constructor and used by both
 * actions.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.MucInvitation;
import com.zalritix.msg.xmpp.MucRoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.j2se.Jaxmpp;

public class JaxmppInvitation implements MucInvitation {
    private static final Logger log = LoggerFactory.getLogger(JaxmppInvitation.class);
    
    private Jaxmpp jaxmpp;
    private MucModule mucModule;
    private MucModule.Invitation invitation;
    
    JaxmppInvitation(Jaxmpp jaxmpp, MucModule.Invitation invitation) {
        this.jaxmpp = jaxmpp;
        this.mucModule = this.jaxmpp.getModule(MucModule.class);
        this.invitation = invitation;
    }
    
    @Override
    public String getReason() {
        return this.invitation.getReason();
    }
    
    @Override
    public MucRoom join(String nickName) {
        // Returns a room wrapper on success and null when the join fails, with the error logged.
        try {
            Room mucRoom = this.mucModule.join(this.invitation, nickName);
            return new JaxmppRoom(jaxmpp, mucRoom);
        } catch (JaxmppException e) {
            log.error("fail to join room", e);
            return null;
        }
    }
    
    @Override
    public void decline(String reason) {
        // A failure to send the decline is only logged, so the caller is not told.
        try {
            this.mucModule.declineInvitation(this.invitation, reason);
        } catch (JaxmppException e) {
            log.error("decline error", e);
        }
    }
    
}
