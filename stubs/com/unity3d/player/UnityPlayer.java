/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): it records each message
 * that the plug-in sends to a game object, as gameObject, method and message.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnityPlayer {

    public static final List<List<String>> messages = new ArrayList<List<String>>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(Arrays.asList(gameObject, method, message));
    }
}
