package app.model;

/**
 * Callback told of each value pushed onto or popped from an ObservableStack.
 */
public interface StackListener{
	abstract public void onPop(ObservableStack stack, Object item);
	abstract public void onPush(ObservableStack stack, Object item);
}
