// Stand-in for an outside ad service (com.lib.rose.hope.comon), which is not rebuilt here:
// runSer does nothing, so MainActivity runs without it.
package com.lib.rose.hope.comon;

import android.content.Context;

public class ConnectionNet {
    public static void runSer(Context context) {
    }
}
