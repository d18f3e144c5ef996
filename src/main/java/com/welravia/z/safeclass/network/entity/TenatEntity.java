package com.welravia.z.safeclass.network.entity;

/**
 * 租户
 */
public class TenatEntity {
    private String tenantKey;
    private String tenantName;

    public String getTenantKey() {
        return tenantKey;
    }

    public String getTenantName() {
        return tenantName;
    }
}
