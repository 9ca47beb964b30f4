package appinfo;

/**
 * The kind of app a definition describes. RAB apps take the default settings whose platform code
 * contains "R"; every other type takes those with "S".
 */
public enum AppType {
    STANDARD,
    RAB
}
