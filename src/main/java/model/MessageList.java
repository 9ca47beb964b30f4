package model;

import java.util.ArrayList;

public class MessageList extends ArrayList<MessageTemplate> {
  public MessageTemplate find(String id) {
    for (MessageTemplate template : this) {
      if (template.getId().equals(id)) {
        return template;
      }
    }
    return null;
  }

  /** The message's text for every language, or "" when it is missing. */
  public String get(String id) {
    MessageTemplate template = find(id);
    return (template != null) ? template.getText() : "";
  }
}
