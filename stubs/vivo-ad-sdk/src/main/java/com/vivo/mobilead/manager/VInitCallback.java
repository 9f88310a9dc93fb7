// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void suceess();

    void failed(VivoAdError error);
}
