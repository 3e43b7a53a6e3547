/*
 * Carries an app id and the URL that PtReporter posts tokens to.
 */
package app.config.model;

public class AppInfo {

    public String appId;
    public String url;
}
