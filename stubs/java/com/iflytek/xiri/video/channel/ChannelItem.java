/*
 * Stand-in for the voice assistant SDK's channel entry (see com.iflytek.xiri.AppService): the
 * name, number and cache hours the app publishes for each channel.
 */
package com.iflytek.xiri.video.channel;

public class ChannelItem {
    public String name;
    public String number;
    public int cachehours;
}
