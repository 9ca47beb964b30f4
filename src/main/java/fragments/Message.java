package fragments;

import model.ButtonType;

import java.util.EnumSet;

/** What a message dialog shows: a title, a body, its buttons and who hears them. */
public class Message {
  private final String title;
  private final String body;
  private EnumSet<ButtonType> buttons = EnumSet.of(ButtonType.OK);
  private MessageListener listener;

  public Message(String title, String body) {
    this.title = (title != null) ? title : "";
    this.body = (body != null) ? body : "";
  }

  public String getTitle() {
    return title;
  }

  public boolean hasTitle() {
    return !title.isEmpty();
  }

  public String getBody() {
    return body;
  }

  /** Every message is written to the log. */
  public boolean shouldLog() {
    return true;
  }

  public EnumSet<ButtonType> getButtons() {
    return buttons;
  }

  public void setButtons(EnumSet<ButtonType> buttons) {
    this.buttons = buttons;
  }

  public MessageListener getListener() {
    return listener;
  }

  public void setListener(MessageListener listener) {
    this.listener = listener;
  }
}
