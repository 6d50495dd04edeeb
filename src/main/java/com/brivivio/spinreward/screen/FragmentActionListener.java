/*
 * Callback that passes a selected link's details, packed in a Bundle, to the host.
 */
package com.brivivio.spinreward.screen;

import android.os.Bundle;

public interface FragmentActionListener {

    void onLinkSelected(Bundle bundle);

}
