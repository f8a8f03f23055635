/*
 * Abstract base that declares no members, leaving compareTo to each subclass.
 */
package base;

public abstract class Ordered implements Comparable<Ordered> {
}
