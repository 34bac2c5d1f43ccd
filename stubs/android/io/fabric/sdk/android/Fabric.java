/*
 * Stand-in for the Fabric SDK's entry point, which no registry serves. It keeps the kits it is
 * given and starts no service.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Kit> kits;

    public static void with(Context context, Kit... given) {
        kits = Arrays.asList(given);
    }
}
