package ads.talrinix.sdk;

/**
 * The risk config request's result: the response body, or why it failed.
 */
public interface RiskCallback {

    void onSuccess(String riskConfig);

    void onError(String errorMsg);
}
