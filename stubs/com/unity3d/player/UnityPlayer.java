package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, which Unity's classes.jar holds: it logs what it would deliver.
 */
public class UnityPlayer {

  /** Logs the message that Unity would deliver to the game object's method. */
  public static void UnitySendMessage(String gameObject, String methodName, String message) {
    Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
  }
}
