/*
 * Stands in for a Provider that is supplied later, and forwards get, equals, hashCode and toString
 * to it once load has set it. Any forwarded call made before load throws VirtualProxyException
 * instead of failing on null.
 */
package javax_.inject;

import org.parceler.javaxinject.Provider;
import org.parceler.transfuse.util.DelayedLoad;
import org.parceler.transfuse.util.VirtualProxyException;

public class Parceler$$Provider$$VProxy$$0 implements Provider, DelayedLoad<Provider> {

    private Provider delegate = null;

    private void checkDelegate(){
        if(delegate == null){
            throw new VirtualProxyException("Trying to use a proxied instance before initialization");
        }
    }

    @Override
    public boolean equals(Object o) {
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
        // Each call replaces the delegate, and loading null puts the proxy back into the state
        // where every forwarded call throws.
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        checkDelegate();
        return delegate.toString();
    }
}
