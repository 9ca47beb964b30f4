package app.users;

import model.MessageTemplate;

import org.json.JSONObject;

/** A registration form field: its name, its label and whether it must be filled. */
public class Field {
  private final String name;
  private final MessageTemplate label;
  private final boolean required;

  public Field(JSONObject json) {
    name = json.optString("name");
    label = new MessageTemplate(name, json.opt("label"));
    required = json.optBoolean("required", false);
  }

  public String getName() {
    return name;
  }

  public MessageTemplate getLabel() {
    return label;
  }

  public boolean isRequired() {
    return required;
  }
}
