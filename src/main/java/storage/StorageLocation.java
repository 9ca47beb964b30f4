package storage;

/**
 * Where downloaded media files are kept; each location maps to its setting value.
 */
public enum StorageLocation {

    MEDIA_STORE ("media-store"),
    APP_SPECIFIC ("app-specific");

    private final String value;

    StorageLocation(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
