/*
 * An interface with no methods; implementing it only adds a type.
 */
package app.rewards.lifecycle;

public interface PageMarker {
}
