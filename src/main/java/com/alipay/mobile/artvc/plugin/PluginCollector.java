/*
 * Holds the view plugin factory, which stays null until a caller assigns one.
 */
package com.alipay.mobile.artvc.plugin;

public class PluginCollector {
    public ArtvcViewPluginFactory artvcViewPluginFactory = null;
}
