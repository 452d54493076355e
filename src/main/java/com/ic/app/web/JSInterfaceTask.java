/*
 * Defers one of two JSInterface calls to a Runnable, and only the order of the constructor
 * arguments decides which call runs.
 */
package com.ic.app.web;

/**
 * 按类型调用 JSInterface 中带三个字符串参数的操作。
 */
public final class JSInterfaceTask implements Runnable {
    public final int type;
    public final JSInterfaceManager manager;
    public final String source;
    public final String key;
    public final String value;

    /**
     * Manager-first order sets type 1, which calls openGameWebviewWithPlatform and also passes the
     * manager itself.
     */
    public JSInterfaceTask(JSInterfaceManager manager, String source, String key, String value) {
        this.type = 1;
        this.manager = manager;
        this.source = source;
        this.key = key;
        this.value = value;
    }

    /**
     * Source-first order sets type 0, which calls shareContent with source, key and value.
     */
    public JSInterfaceTask(String source, JSInterfaceManager manager, String key, String value) {
        this.type = 0;
        this.source = source;
        this.manager = manager;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
            manager.getJSInterface().shareContent(source,key,value);
            break;

            default:
            manager.getJSInterface().openGameWebviewWithPlatform(manager,source,key,value);
            break;
        }
    }
}
