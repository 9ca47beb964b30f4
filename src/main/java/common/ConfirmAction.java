package common;

/** What a message's button does. */
public interface ConfirmAction {
  void run();
}
