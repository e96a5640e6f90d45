/*
 * Runs a worker, taken from the provider, inside an entered scope and always exits the scope
 * afterwards. A TransactionRuntimeException is caught and kept as the error instead of being
 * thrown, which leaves the run incomplete and returns null.
 */
package org.parceler.transfuse.transaction;

import org.parceler.javaxinject.Provider;
import org.parceler.transfuse.config.EnterableScope;

public class ScopedTransactionWorker<V, R> implements TransactionWorker<V, R> {

    private final EnterableScope simpleScope;
    private final Provider<? extends TransactionWorker<V, R>> workerProvider;

    private TransactionWorker<V, R> scoped = null;

    private boolean complete = false;
    private Exception error;

    public ScopedTransactionWorker(EnterableScope simpleScope, Provider<? extends TransactionWorker<V, R>> workerProvider) {
        this.simpleScope = simpleScope;
        this.workerProvider = workerProvider;
    }

    @Override
    public Exception getError() {
        return error;
    }

    @Override
    public boolean isComplete() {
        // This is false before any run because scoped is still null. It also needs the last run to
        // have finished without a caught error and the inner worker to report completion.
        return complete && scoped != null && scoped.isComplete();
    }

    @Override
    public R run(V value) {
        try {
            simpleScope.enter();
            // The worker is fetched after enter(), so the provider resolves it while the scope is
            // active.
            scoped = workerProvider.get();
            R result = scoped.run(value);
            complete = true;
            return result;
        } catch(TransactionRuntimeException e){
            error = e;
            complete = false;
            return null;
        } finally {
            simpleScope.exit();
        }
    }
}
