package app.event;

/**
 * Posted on EventBus.getDefault() when a year is picked in the trip list filter; 0 = all years.
 */
public class YearEvent {
    public final int year;

    public YearEvent(int year) {
        this.year = year;
    }
}
