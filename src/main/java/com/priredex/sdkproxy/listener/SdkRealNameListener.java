package com.priredex.sdkproxy.listener;

/** What GameApi.sdkRealName answers to; that call does nothing yet. */
public interface SdkRealNameListener {
}
