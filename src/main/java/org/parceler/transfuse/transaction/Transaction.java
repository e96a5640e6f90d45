/*
 * Wraps a worker and its input value as a Runnable and keeps the result of the last run.
 * Completion needs both run() to have returned and the worker to report completion, and errors are
 * read from the worker.
 */
package org.parceler.transfuse.transaction;

public class Transaction<V, R> implements Runnable {

    private final V value;
    private final TransactionWorker<V, R> worker;

    private R result = null;
    private boolean complete = false;

    public Transaction(V value, TransactionWorker<V, R> worker) {
        this.value = value;
        this.worker = worker;
    }

    public Transaction(TransactionWorker<V, R> worker) {
        this(null, worker);
    }

    public Exception getError() {
        return worker == null ? null : worker.getError();
    }

    public R getResult() {
        return result;
    }

    public V getValue() {
        return value;
    }

    public boolean isComplete() {
        return complete && worker != null && worker.isComplete();
    }

    @Override
    public void run() {
        result = worker.run(value);
        // This is set only after the worker returns, so an exception from run leaves it false.
        complete = true;
    }
}
