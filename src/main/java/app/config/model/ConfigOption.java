/*
 * Plain holder for an option level, label and limit, with no behavior.
 */
package app.config.model;

public class ConfigOption {

    public int level;
    public String label;
    public int limit;
}
