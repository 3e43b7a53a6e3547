/*
 * Stream filter that matches any end-card rule whose priority equals that of the rule given to the
 * constructor, so priority serves as the rule's identity.
 */
package app.position2;

import app.config.model.ConfigRule;

import java.util.function.Predicate;

public class EndcardIdPredicate implements Predicate {
    public final ConfigRule endcard;

    @Override
    public boolean test(Object e) {
        ConfigRule endcard1 = (ConfigRule) e;
        return this.endcard.priority == endcard1.priority;
    }

    public EndcardIdPredicate(PositionCacheManager positionCacheManager, ConfigRule endcard11) {
        this.endcard = endcard11;
    }
}
