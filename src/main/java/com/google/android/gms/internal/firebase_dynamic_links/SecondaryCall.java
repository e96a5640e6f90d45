package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SecondaryCall extends zzg
{
    private final String token;

    /**
     * A failed call reports its Status directly as the Result.
     */
    @Override
    protected final Result createFailedResult(Status status)
    {
        return status;
    }


    @Override
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException
    {
        zzn client = (zzn) anyClient;

        // The callback keeps a reference to this call so that it can deliver the result later.
        zzk callback = new zzk(this);
        String token = this.token;

        try
        {
            zzr serviceClient = (zzr) client.getService();
            // A RemoteException is rethrown here, so the call can still complete with a failed result;
            // otherwise the outcome reaches this call through the callback.
            serviceClient.zzb(callback, token);
        }
        catch (RemoteException e)
        {
            throw e;
        }
    }

    public SecondaryCall(zze owner, GoogleApiClient googleApiClient, String token)
    {
        super(googleApiClient);
        this.token = token;
    }
}
