package menu;

import model.IconSource;
import model.MessageTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A drawer menu item of the configuration: its type, its label and value per language (the value
 * is a document or feed id, an image file or an address), a Facebook page id and its icons.
 */
public class MenuEntry {
  private final MenuType type;
  private final MessageTemplate label;
  private final MessageTemplate value;
  private final MessageTemplate pageId;
  private final IconSet iconSet = new IconSet();

  public MenuEntry(JSONObject json) {
    type = MenuType.fromValue(json.optString("type"));
    label = new MessageTemplate("label", json.opt("label"));
    value = new MessageTemplate("value", json.opt("value"));
    pageId = new MessageTemplate("page-id", json.opt("page-id"));
    JSONArray icons = json.optJSONArray("icons");
    for (int i = 0; (icons != null) && (i < icons.length()); i++) {
      JSONObject icon = icons.optJSONObject(i);
      iconSet.add(new IconSource(icon.optString("path"), icon.optInt("width"),
          icon.optInt("height")));
    }
  }

  public MenuType getType() {
    return type;
  }

  public String getLabel(String languageCode) {
    return label.getText(languageCode);
  }

  public String getValue(String key) {
    return value.getText(key);
  }

  public String getPageId(String languageCode) {
    return pageId.getText(languageCode);
  }

  public boolean hasIcon() {
    return !iconSet.isEmpty();
  }

  public IconSet getIconSet() {
    return iconSet;
  }
}
