package stubserver;

/** An answer other than 200: the status and the {"message": ...} body the app reads. */
final class HttpError extends RuntimeException {
    final int status;

    HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
