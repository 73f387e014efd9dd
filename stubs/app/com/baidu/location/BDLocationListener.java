// Stand-in for the Baidu location SDK, kept in stubs/: the SDK can't be had, so positions come from the
// device's own LocationManager. Receives each position.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
