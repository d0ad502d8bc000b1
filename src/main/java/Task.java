/**
 * Work that a button starts when it is pressed.
 */
public interface Task {
    void execute();
}
