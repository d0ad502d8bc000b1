/**
 * Interface for handling UI actions and events.
 *
 */
public interface ActionHandler {
    /**
     * Handles an action or event.
     *
     * @param action The action or event to handle
     */
    void handle(Event action);
}
