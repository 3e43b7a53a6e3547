package app.ads.identifier;

/**
 * Empty type with no state. The AdServiceConnection constructor accepts one and ignores it.
 */
public class AdIdPlaceholder {
}
