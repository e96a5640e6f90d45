/*
 * Acts as a placeholder Provider that can be handed out before the real one exists. load supplies
 * the delegate, and get, equals, hashCode and toString are then passed straight through to it.
 */
package javax_.inject;

import org.parceler.javaxinject.Provider;
import org.parceler.transfuse.util.DelayedLoad;
import org.parceler.transfuse.util.VirtualProxyException;

public class Parceler$$Provider$$VProxy$$1 implements Provider, DelayedLoad<Provider> {

    private Provider delegate = null;

    /**
     * This guard runs before each forwarding method. A null delegate means load has not run yet,
     * so the call fails here with VirtualProxyException.
     */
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
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        checkDelegate();
        return delegate.toString();
    }
}
