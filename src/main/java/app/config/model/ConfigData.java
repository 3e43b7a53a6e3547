/*
 * Root of a parsed configuration, grouping version, app, endpoint, option, ad units, rules and id
 * lists.
 */
package app.config.model;

import java.util.List;

public class ConfigData {

    public ConfigVersion info;
    public AppInfo app;
    public ConfigEndpoint endpoint;
    public ConfigOption option;
    public List<AdConfig> units;
    public List<ConfigRule> rules;

    public List<Integer> ids;
    public List<Integer> excludedIds;

    public Object extra;
}
