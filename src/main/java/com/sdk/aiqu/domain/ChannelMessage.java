/*
 * A public-field pair of a channel's numeric id and display name, built by
 * GetDataImpl.getChannelMsg.
 */
package com.sdk.aiqu.domain;

/** A pay channel of the charge screen, in the server's order. */
public class ChannelMessage {
    public int channelId;
    public String name;

    public ChannelMessage(int channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }
}
