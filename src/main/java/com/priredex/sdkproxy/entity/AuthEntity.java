/*
 * A mutable bean with one getter and setter per field and no checks, so unset strings stay null.
 */
package com.priredex.sdkproxy.entity;

/** What a login hands the game: its user, game and channel, and whether the game is open. */
public class AuthEntity {
    private String gameUid;
    private String gameid;
    private String channel;
    /**
     * Defaults to false, so an entity whose setOpen is never called reads as a closed game.
     */
    private boolean open;
    private String openContent;

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** The notice of a closed game. */
    public String getOpenContent() {
        return openContent;
    }

    public void setOpenContent(String openContent) {
        this.openContent = openContent;
    }
}
