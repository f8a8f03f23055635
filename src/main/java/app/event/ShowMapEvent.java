package app.event;

/**
 * Posted on EventBus.getDefault() to show the trip's places on the map; mode is GoogleMapActivity's map mode.
 */
public class ShowMapEvent {
    public final int mode;

    public ShowMapEvent(int mode) {
        this.mode = mode;
    }
}
