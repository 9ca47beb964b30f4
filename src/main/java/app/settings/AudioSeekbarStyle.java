package app.settings;

/**
 * When the audio seek bar shows; each style maps to its setting value.
 */
public enum AudioSeekbarStyle {

    SHOW_IF_NO_TIMING_INFO ("show-if-no-timing-info");

    private final String value;

    AudioSeekbarStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
