/*
 * Defers to a Provider set later through load, and passes get, equals, hashCode and toString to
 * it. The order of calls matters: load must come first, or each of these calls throws
 * VirtualProxyException.
 */
package javax_.inject;

import org.parceler.javaxinject.Provider;
import org.parceler.transfuse.util.DelayedLoad;
import org.parceler.transfuse.util.VirtualProxyException;

public class Parceler$$Provider$$VProxy$$2 implements Provider, DelayedLoad<Provider> {

    private Provider delegate = null;

    private void checkDelegate(){
        if(delegate == null){
            throw new VirtualProxyException("Trying to use a proxied instance before initialization");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash code come from the delegate, so the proxy compares as the loaded
        // Provider does rather than by its own identity.
        checkDelegate();
        return delegate.equals(o);
    }

    @Override
    public Object get() {
        checkDelegate();
        return delegate.get();
    }

    @Override
    public int hashCode() {
        checkDelegate();
        return delegate.hashCode();
    }

    @Override
    public void load(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        checkDelegate();
        return delegate.toString();
    }
}
