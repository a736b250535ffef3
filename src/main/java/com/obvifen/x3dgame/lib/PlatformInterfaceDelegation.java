package com.obvifen.x3dgame.lib;

/**
 * Settings that the game gives the platform layer.
 */
public class PlatformInterfaceDelegation {
    /**
     * When set, the game script handles the exit (exit_game) instead of the platform's dialog.
     */
    public static boolean exit_flag = false;
}
