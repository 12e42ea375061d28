// Stand-in for the Unity engine's player view: a plain FrameLayout where the game would draw.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }
}
