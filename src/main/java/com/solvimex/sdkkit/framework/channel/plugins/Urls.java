package com.solvimex.sdkkit.framework.channel.plugins;

/**
 * The config server: HOST comes from the system property sdkkit.host, and GAME_CONFIG is both the
 * path of the game config below it and the id of that task.
 */
public class Urls {

    public static String HOST = System.getProperty("sdkkit.host", "http://127.0.0.1:8090/config/");

    public static final int GAME_CONFIG = 1;
}
