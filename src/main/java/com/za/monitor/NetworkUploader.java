package com.za.monitor;

import com.za.data.NetData;

/** Receives each request NetworkMonitor has measured. */
public interface NetworkUploader {
    void setNetworkJson(NetData data);
}
