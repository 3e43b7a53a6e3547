/*
 * Builds a model from a store-details JSON object. The only state it keeps is
 * categoryTranslations, a list of AppInfoModel with one entry for each element of the
 * CategoryTranslations array.
 */
package app.tracking;

import io.adjoe.sdk.BaseAdjoeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAppDetails
        extends BaseAdjoeModel {
    /**
     * Stays null when the input has no CategoryTranslations array. An empty array gives an empty
     * list instead.
     */
    public List<AppInfoModel> categoryTranslations = null;

    public StoreAppDetails(JSONObject input)
            throws JSONException {
        input.optString("Platform");
        input.optInt("AndroidVersion");
        input.optString("Rating");
        input.optString("NumOfRatings");
        input.optString("Size");
        input.optString("Installs");
        input.optString("AgeRating");
        input.optString("Category");
        input.optBoolean("HasInAppPurchases");
        JSONArray catInput = input.optJSONArray("CategoryTranslations");
        if (catInput != null) {
            int count = catInput.length();
            // The list is sized to the array length, so adding the elements never makes it grow.
            this.categoryTranslations = new ArrayList<>(count);
            int index = 0;

            while(index < count) {
                // getJSONObject throws JSONException if an element is not an object. The exception
                // leaves the constructor, so no model is built.
                AppInfoModel part = new AppInfoModel(catInput.getJSONObject(index));
                this.categoryTranslations.add(part);
                ++index;
            }
        }

    }
}
