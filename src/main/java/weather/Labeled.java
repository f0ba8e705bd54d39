/*
 * Declares one method that returns a label as a string.
 */
package weather;

public interface Labeled {
    String label();
}
