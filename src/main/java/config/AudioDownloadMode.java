package config;

/**
 * Whether audio downloads ask first; each mode maps to its setting value.
 */
public enum AudioDownloadMode {

    ALWAYS_PROMPT ("always-prompt");

    private final String value;

    AudioDownloadMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
