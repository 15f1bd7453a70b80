package debug;

/**
 * Names the artificial stack frame that marks where a coroutine's own frames begin.
 */
public final class CoroutineBoundary {
    private CoroutineBoundary() {
    }
}
