/*
 * Reads the access section of the configuration once, in the constructor, into fixed fields and
 * two lists that the getters hand out. Only the secret changes later, through setSecret. Missing
 * keys fall back to a code length of 6, false flags and empty strings.
 */
package model;

import config.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The configuration's access settings: the mode, the devices allowed, the messages shown, the
 * access-code length and secret, and the secrets that uncover a cover screen.
 */
public class AccessConfig {
  private final AccessMode mode;
  private final Settings settings;
  private final DeviceList deviceList = new DeviceList();
  private final MessageList messages = new MessageList();
  private final int codeLength;
  private final boolean lockEnabled;
  private final boolean permissionRequired;
  private final String unlockCode;
  private final String deviceId;
  private String secret;

  public AccessConfig(JSONObject json) {
    mode = AccessMode.fromValue(json.optString("mode"));
    settings = Settings.fromJson(json.optJSONObject("settings"));
    codeLength = json.optInt("code-length", 6);
    lockEnabled = json.optBoolean("lock-enabled", false);
    permissionRequired = json.optBoolean("requires-permission", false);
    unlockCode = json.optString("unlock-code", "");
    deviceId = json.optString("calculator-code", "");
    // The secret defaults to "", so hasSecret stays false until a non-empty value is configured or
    // set.
    secret = json.optString("secret", "");
    JSONArray devices = json.optJSONArray("devices");
    // A missing or non-array "devices" leaves the list empty, because the null check sits in the
    // loop condition. Each entry keeps its id and name as text, or "" when one is absent.
    for (int i = 0; (devices != null) && (i < devices.length()); i++) {
      JSONObject device = devices.optJSONObject(i);
      deviceList.add(new DeviceEntry(device.optString("id"), device.optString("name")));
    }
    // Each key of the "messages" object becomes one template, whose value is either an object of
    // per-language texts or a plain value.
    JSONObject texts = json.optJSONObject("messages");
    if (texts != null) {
      Iterator<String> ids = texts.keys();
      while (ids.hasNext()) {
        String id = ids.next();
        messages.add(new MessageTemplate(id, texts.opt(id)));
      }
    }
  }

  public AccessMode getMode() {
    return mode;
  }

  public Settings getSettings() {
    return settings;
  }

  public DeviceList getDeviceList() {
    return deviceList;
  }

  public MessageList getMessages() {
    return messages;
  }

  public int getCodeLength() {
    return codeLength;
  }

  public boolean isLockEnabled() {
    return lockEnabled;
  }

  public boolean requiresPermission() {
    return permissionRequired;
  }

  /** The key sequence typed on a game's buttons that uncovers the content. */
  public String getUnlockCode() {
    return unlockCode;
  }

  /** The number typed on the calculator that uncovers the content. */
  public String getDeviceId() {
    return deviceId;
  }

  /**
   * True only for a non-empty secret; an empty one counts as none.
   */
  public boolean hasSecret() {
    return !secret.isEmpty();
  }

  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }
}
