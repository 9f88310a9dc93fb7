// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.model;

/** Only the type is used. */
public class VLocation {
}
