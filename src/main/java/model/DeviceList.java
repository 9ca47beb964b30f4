package model;

import java.util.ArrayList;

public class DeviceList extends ArrayList<DeviceEntry> {
  /** Ids match ignoring case and surrounding spaces. */
  public DeviceEntry find(String id) {
    for (DeviceEntry device : this) {
      if (device.getId().trim().equalsIgnoreCase(id.trim())) {
        return device;
      }
    }
    return null;
  }
}
