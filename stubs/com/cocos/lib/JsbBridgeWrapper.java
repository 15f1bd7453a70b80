package com.cocos.lib;

/**
 * Stand-in for the Cocos engine's script bridge (the engine is not rebuilt here): instead of
 * handing an event to the game's script, it prints the event and its data on one line.
 */
public final class JsbBridgeWrapper {
    private static final JsbBridgeWrapper INSTANCE = new JsbBridgeWrapper();

    private JsbBridgeWrapper() {
    }

    public static JsbBridgeWrapper getInstance() {
        return INSTANCE;
    }

    public void dispatchEventToScript(String event, String data) {
        System.out.println("script event: " + event + " " + data);
    }
}
