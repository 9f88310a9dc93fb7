// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.ad.video;

public interface ActivityBridge {
    boolean onBackPressed();

    void onPause();

    void onResume();
}
