/*
 * Holds stream encryption settings as three ints (level, type and security version), with getters,
 * setters and a toString that prints all three.
 */
package com.nordaren.core.model;

/**
 * 码流加密设置；level 1 为默认密码，2 为自定义密码
 */
public class XmEncryption {
    /**
     * No check limits level; the setter stores any int unchanged.
     */
    private int level;
    private int type;
    /**
     * XmSecurityEvent carries a field with the same name and meaning.
     */
    private int securityVersion;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }

    @Override
    public String toString() {
        return "XmEncryption{" +
                "level=" + level +
                ", type=" + type +
                ", securityVersion=" + securityVersion +
                '}';
    }
}
