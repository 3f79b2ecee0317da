package chat.model;

/**
 * Registers and removes Subscriber listeners.
 */
public interface Subscribable {
    void subscribe(Subscriber listener);
    void unsubscribe(Subscriber listener);

    /**
     * A listener registered with a Subscribable.
     */
    interface Subscriber {
    }
}
