/*
 * Base for Binder service stubs. The constructor registers this object as the local interface
 * under the given descriptor. onTransact checks each user-range call against that descriptor
 * before subclasses handle the code in dispatchTransaction.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface
{
    private static zzd instance;

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        return false;
    }

    public IBinder asBinder()
    {
        return this;
    }

    protected BinderStub(String descriptor)
    {
        this.attachInterface(this, descriptor);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        boolean result;
        // Codes above the user call range are handled by the base Binder
        if (code > 16777215)
        {
            result = super.onTransact(code, data, reply, flags);
        }
        else
        {
            // enforceInterface throws SecurityException when the caller wrote a different
            // interface token, so such a call never reaches dispatchTransaction.
            data.enforceInterface(this.getInterfaceDescriptor());
            result = false;
        }
        // dispatchTransaction runs whenever the base did not handle the code. Its default returns
        // false, so unhandled codes report failure.
        return (result ? true : dispatchTransaction(code, data, reply, flags));
    }
}
