/*
 * The fields have only getters, so Gson fills the private fields by reflection; a key missing from
 * the JSON leaves its field null, or 0 for the ints.
 */
package com.priredex.sdkproxy.entity;

/** A game's channel config, read from its JSON with Gson: the fields are the JSON's names. */
public class ChanelConfig {
    private String appid;
    private String appkey;
    private String gameid;
    private String cpid;
    private String channelid;
    private String channelGameid;
    private String channelGameName;
    /**
     * Null when the JSON has no sdkConfig object, so it needs a check before the orientation or
     * assist setting is read.
     */
    private SdkConfig sdkConfig;

    /**
     * Static, so Gson can create it without an enclosing ChanelConfig instance.
     */
    public static class SdkConfig {
        /** 0 is landscape, anything else portrait. */
        private int scrren_oritentation;
        /** 2 shows the assist view. */
        private int assit_showing;

        public int getScrren_oritentation() {
            return scrren_oritentation;
        }

        public int getAssit_showing() {
            return assit_showing;
        }
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getGameid() {
        return gameid;
    }

    public String getCpid() {
        return cpid;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getChannelGameid() {
        return channelGameid;
    }

    public String getChannelGameName() {
        return channelGameName;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }
}
