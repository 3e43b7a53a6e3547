package app.ads.mediation;

/**
 * The owner of the rewarded video; MitaVioAdManager drives it as an OWRewardVideoProc.
 */
public interface RewardVideoListener {
}
