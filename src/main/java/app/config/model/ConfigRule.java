/*
 * Plain holder for a rule's weight, priority, tag list and group.
 */
package app.config.model;

import java.util.List;

public class ConfigRule {

    public int weight;
    public int priority;
    public List<String> tags;
    public String group;
}
