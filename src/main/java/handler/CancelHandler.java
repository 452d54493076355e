package handler;

/** A handle whose only operation cancels the work it stands for (ThrowableHandler kinds 2+). */
public interface CancelHandler {
    void cancel();
}
