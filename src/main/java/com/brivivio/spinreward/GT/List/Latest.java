/*
 * Holds a mutable list of LatestArray entries, which starts empty.
 */
package com.brivivio.spinreward.GT.List;

import java.util.ArrayList;

public class Latest {
    public ArrayList<LatestArray> items = new ArrayList<>();

    public Latest() {
    }
}
