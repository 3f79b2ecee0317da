package app.geo.client;

/**
 * Failure of a client call, carrying its ErrorCode. Unchecked, so scanner code that declares
 * nothing can still end a step with it.
 */
public class EngineException extends RuntimeException {
    private final ErrorCode errorCode;

    public EngineException(ErrorCode errorCode, String message) {
        super(message);
        // A null errorCode makes getCode throw NullPointerException.
        this.errorCode = errorCode;
    }

    public int getCode() {
        return errorCode.getCode();
    }
}
