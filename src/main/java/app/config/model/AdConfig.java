/*
 * Holds one ad unit's settings as public fields, and compares two units by unitId alone.
 */
package app.config.model;

public class AdConfig {

    public int unitId;
    public int type;
    public String name;
    public String title;
    public String subtitle;
    public String iconUrl;
    public String clickUrl;

    public boolean clickable;
    public boolean enabled;
    public boolean visible;

    public int width;
    public int height;
    public int rows;
    public int cols;
    public int depth;

    public Object meta;
    public Object payload;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals an AdConfig.
        if (AdConfig.class != obj.getClass()) {
            return false;
        }
        AdConfig another = (AdConfig)obj;
        // Only unitId is compared, so configs that differ in every other field still count as
        // equal, e.g. in List.contains or remove.
        return another.unitId == unitId;
    }
}
