package config;

/**
 * How audio and video files are reached; each method maps to its setting value.
 */
public enum MediaAccessMethod {

    DOWNLOAD ("download"),
    STREAM ("stream");

    private final String value;

    MediaAccessMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
