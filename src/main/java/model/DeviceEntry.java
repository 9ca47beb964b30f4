package model;

/** A device allowed by the configuration: its id and a name for people. */
public class DeviceEntry {
  private final String id;
  private final String name;

  public DeviceEntry(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
