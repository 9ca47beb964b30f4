/*
 * The buttons a message can offer and report back when pressed.
 */
package model;

public enum ButtonType {
  OK,
  CANCEL
}
