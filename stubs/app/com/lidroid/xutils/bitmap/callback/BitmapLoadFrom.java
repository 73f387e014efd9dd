// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), kept in stubs/.
package com.lidroid.xutils.bitmap.callback;

/** Where a loaded bitmap came from; this stand-in keeps no cache, so always its URI (URL or file). */
public enum BitmapLoadFrom {
    URI
}
