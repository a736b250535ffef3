// Stand-in for the channel SDK's plug-in list (see CommonSdk.java): it has no webus plug-in.
package com.obvifen.commonsdk;

public class QdPluginsManager {
    private static final QdPluginsManager instance = new QdPluginsManager();

    public static QdPluginsManager getInstance() {
        return instance;
    }

    public boolean hasWebusPlugin() {
        return false;
    }
}
