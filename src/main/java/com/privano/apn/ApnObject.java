/*
 * Plain holder for one APN row: its name, id, proxy host and port, with getters for the proxy and
 * the port.
 */
package com.privano.apn;

/**
 * 一条APN设置 (content://telephony/carriers 的一行)
 */
public class ApnObject {
    public String apn;
    public int id;
    public String proxy;
    public int port;

    public String getProxy() {
        return proxy;
    }

    public int getPort() {
        return port;
    }
}
