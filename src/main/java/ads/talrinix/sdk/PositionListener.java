package ads.talrinix.sdk;

/**
 * Hears a position's load failure and its show.
 */
public interface PositionListener {

    void onLoadFailed(int positionId, String message);

    void onShown(int positionId);
}
