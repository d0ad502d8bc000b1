/**
 * A soft-key command: the label Game shows above the key, and the handler it runs.
 */
public final class Event {
    public String text;
    ActionHandler handler;

    public Event(String label) {
        text = label;
    }

    public final void setHandler(ActionHandler handler) {
        this.handler = handler;
    }
}
