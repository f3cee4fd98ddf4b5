package app.intermodal.event;

/**
 * Creates event records by name.
 */
public final class EventFactory {

    private EventFactory() {
    }

    public static EventReporter.EventRecord create(String name) {
        return new EventReporter.EventRecord(name);
    }
}
