/*
 * Observable holder for the latest Baidu location, which pushes each new value to registered
 * observers.
 */
package com.lordalix.utils;

import com.baidu.location.BDLocation;

import java.util.Observable;

public class LocationWatched extends Observable {

  private BDLocation data = new BDLocation();

  public BDLocation getData() {
    return data;
  }

  public void setData(BDLocation data) {
    this.data = data;
    // setChanged must come first, otherwise notifyObservers does nothing.
    setChanged();
    notifyObservers(data);
  }
}
