/*
 * Stand-in for the BlurView library (not served by the registries here): a plain container that
 * draws its children without a blur, with only the members the app calls. See README, "Stand-ins".
 */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
