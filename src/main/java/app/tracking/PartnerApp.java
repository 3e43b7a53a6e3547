package app.tracking;

/**
 * An app of a campaign: whether it is installed, the click and view that led to it, and where a
 * click is posted.
 */
public class PartnerApp {

    public String packageName;
    public boolean installed;
    public String clickUuid;
    public String viewUuid;
    public String creativeSetUuid;
    public String clickUrl;
}
