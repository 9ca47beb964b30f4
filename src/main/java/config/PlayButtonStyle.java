package config;

/**
 * Look of the audio play button; each style maps to its setting value.
 */
public enum PlayButtonStyle {

    ARROW ("arrow");

    private final String value;

    PlayButtonStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
