// Stand-in for IBM Worklight's options-menu JavaScript interface object (page name "NativeOptionsMenu").
package com.worklight.androidgap.plugin;

import com.worklight.androidgap.WLDroidGap;

public class WLOptionsMenu {

    public WLOptionsMenu(WLDroidGap activity) {
    }
}
