/*
 * Immutable SelectHandle that stores an argument and three callbacks given at construction and
 * returns them unchanged.
 */
package select;

import app.callbacks.TripleArgCallback;

public final class SelectRecordImpl implements SelectHandle {
    private final Object arg;
    private final TripleArgCallback onRegister;
    private final TripleArgCallback onCancel;
    private final TripleArgCallback onSelect;

    /**
     * The constructor takes onCancel before onSelect, which differs from the interface's getter
     * order. Callers must pass the cancel callback third and the select callback fourth.
     */
    public SelectRecordImpl(Object arg, TripleArgCallback onRegister, TripleArgCallback onCancel, TripleArgCallback onSelect) {
        this.arg = arg;
        this.onRegister = onRegister;
        this.onCancel = onCancel;
        this.onSelect = onSelect;
    }

    @Override
    public TripleArgCallback getOnRegister() {
        return this.onRegister;
    }

    @Override
    public TripleArgCallback getOnSelect() {
        return this.onSelect;
    }

    @Override
    public TripleArgCallback getOnCancel() {
        return this.onCancel;
    }

    @Override
    public Object getArg() {
        return this.arg;
    }
}
