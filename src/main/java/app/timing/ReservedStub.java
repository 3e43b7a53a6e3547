/*
 * Empty class with no members or behavior.
 */
package app.timing;

public class ReservedStub {
}
