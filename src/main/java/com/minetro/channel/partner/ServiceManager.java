/*
 * Lazy singleton that tracks installation of one partner service package. It adds nothing to
 * PartnerApp beyond the fixed package name.
 */
package com.minetro.channel.partner;

// 合作服务 com.wingbon.tv
public class ServiceManager extends PartnerApp {
    private static ServiceManager instance;

    private ServiceManager() {
        super("com.wingbon.tv");
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }
}
