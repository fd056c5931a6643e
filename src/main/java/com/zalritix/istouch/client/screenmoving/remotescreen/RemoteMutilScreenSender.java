/*
 * Builds JSON command texts for playback on the TV screen, and wraps any such text in a Message
 * whose type is MESSAGE_TYPE_TO_TV_SCREEN. The builders join the text by hand and insert every
 * argument verbatim. String arguments must therefore not contain double quotes or backslashes, or
 * the result is no longer valid JSON.
 */
package com.zalritix.istouch.client.screenmoving.remotescreen;

import com.zalritix.msg.xmpp.Message;

public class RemoteMutilScreenSender {

    public static final int MESSAGE_TYPE_TO_TV_SCREEN = 9;

    public static final String TYPE_WATCHTV = "watchTV";

    public static final String TYPE_ONDEMAND = "onDemand";

    public static final String ACTION_SEEK = "seek";

    public static final String ACTION_PLAY = "play";

    public static final String ACTION_PAUSE = "pause";

    public static final String ACTION_RESUME = "resume";

    public static final String ACTION_EXIT = "exit";

    public static final String TYPE_MUSIC = "music";

    public static final String TYPE_PHOTO = "photo";

    /**
     * stype and startTime are written as bare numbers and the other values as quoted strings, with
     * playerType fixed to onDemand and action fixed to play.
     */
    public static String getOnDemand(int stype, String dialogContent, String programSeriesId,
            String programId, int startTime) {
        StringBuffer sb = new StringBuffer()
                .append("{\"stype\":")
                .append(stype)
                .append(",\"content\":\"")
                .append(dialogContent)
                .append("\",\"playerType\":\"onDemand\",\"action\":\"play\",\"programSeriesId\":\"")
                .append(programSeriesId).append("\",\"programId\":\"").append(programId)
                .append("\",\"startTime\":").append(startTime).append("}");
        return sb.toString();
    }

    /**
     * Unlike getOnDemand, stype here is a String but is still written without quotes, so it must
     * already be a JSON literal such as "2".
     */
    public static String getWatchTV(String stype, String dialogContent, String liveTag,
            String uuId, String assortId, String catgId, String programId, int startTime) {
        StringBuffer sb = new StringBuffer()
                .append("{\"stype\":")
                .append(stype)
                .append(",\"content\":\"")
                .append(dialogContent)
                .append(
                        "\",\"playerType\":\"watchTV\",\"action\":\"play\",\"liveTag\":\"")
                .append(liveTag).append("\",\"uuId\":\"").append(uuId).append("\",\"assortId\":\"")
                .append(assortId).append("\",\"catgId\":\"").append(catgId)
                .append("\",\"programId\":\"").append(programId).append("\",\"startTime\":")
                .append(startTime).append("}");
        return sb.toString();
    }

    /**
     * Only seek carries startTime; for example getAction("onDemand", "42", "pause", 0) gives
     * {"playerType":"onDemand","programId":"42","action":"pause"} and ignores the 0. action must
     * be non-null because equals is called on it.
     */
    public static String getAction(String type, String programId, String action, int startTime) {
        StringBuffer sb = new StringBuffer();
        if (action.equals(ACTION_SEEK)) {
            sb.append("{\"playerType\":\"").append(type).append("\",\"programId\":\"")
                    .append(programId).append("\",\"action\":\"").append(action)
                    .append("\", \"startTime\":").append(startTime).append("}");
        } else {
            sb.append("{\"playerType\":\"").append(type).append("\",\"programId\":\"")
                    .append(programId).append("\",\"action\":\"").append(action)
                    .append("\"}");
        }
        return sb.toString();
    }

    /**
     * Pairs the body text with the fixed type 9 so the message is marked for the TV screen.
     */
    public static Message getSendMessage(String content) {
        Message msg = new Message();
        msg.setBody(content);
        msg.setType(MESSAGE_TYPE_TO_TV_SCREEN);
        return msg;
    }
}
