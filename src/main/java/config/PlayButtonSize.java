package config;

/**
 * Size of the audio play button; each size maps to its setting value.
 */
public enum PlayButtonSize {

    NORMAL ("normal");

    private final String value;

    PlayButtonSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
