/*
 * Plain holder for a key, a value and an integer code, with no logic.
 */
package app.config.model;

public class ConfigVersion {

    public String key;
    public String value;
    public int code;
}
