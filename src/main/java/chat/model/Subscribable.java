package chat.model;

/**
 * Registers and removes Subscriber listeners.
 */
public interface Subscribable {
    void subscribe(Subscriber listener);
    void unsubscribe(Subscriber listener);
}
