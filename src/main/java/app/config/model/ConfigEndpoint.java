/*
 * Plain holder for three endpoint strings: host, version and path.
 */
package app.config.model;

public class ConfigEndpoint {

    public String host;
    public String version;
    public String path;
}
