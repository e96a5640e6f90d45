/*
 * Runs one asynchronous API call that sends the stored token to the remote service. doExecute
 * casts the connected client, fetches its service interface and hands it the token together with a
 * callback wrapping this call, through which the outcome arrives. On failure the Status itself is
 * the result.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class PrimaryCall extends zzg
{
    private final String token;

    @Override
    protected final Result createFailedResult(Status status)
    {
        // The Status doubles as the failed Result, so a failure carries no payload beyond the
        // status.
        return status;
    }


    @Override
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException
    {
        zzn client = (zzn) anyClient;

        zzi callback = new zzi(this);
        String token = this.token;

        try
        {
            zzr serviceClient = (zzr) client.getService();
            // A RemoteException is passed on to the caller, which sets a failed result for this call.
            serviceClient.zza(callback, token);
        }
        catch (RemoteException e)
        {
            throw e;
        }
    }

    public PrimaryCall(zze owner, GoogleApiClient googleApiClient, String token)
    {
        super(googleApiClient);
        // The owner argument is not kept; only the token is stored for doExecute.
        this.token = token;
    }
}
