// Stand-in for Unity's player class, which the Unity engine provides at run time and which is not
// rebuilt here. It holds only the member the plug-in reads: the game's current activity, set by
// the caller (the example or a test plays Unity's part).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
