package com.lantevia.mgmt.netgate;

/**
 * Plain holder for a network interface's name and address fields, all stored as text.
 */
public class NetInterfaceInfo {
    public String name;
    public String address;
    public String bcast;
    public String mask;

    public NetInterfaceInfo(String name) {
        this.name = name;
    }
}
