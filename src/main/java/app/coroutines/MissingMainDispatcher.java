package app.coroutines;

import app.core.MainDispatcher;

/**
 * Stands for the Main dispatcher when no module provides one; isMissingDispatcher looks for it.
 */
public final class MissingMainDispatcher extends MainDispatcher {
}
