package app.event;

/**
 * Posted on EventBus.getDefault().
 */
public class AddExpenseEvent {
}
