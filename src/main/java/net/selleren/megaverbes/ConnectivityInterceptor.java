/*
 * Sits in the OkHttp chain and asks ConnectivityManager for the active network before each request
 * goes further. When there is no network, or it is not connected, it throws
 * NoConnectivityException instead of proceeding, so no request leaves the device; the no-network
 * test checks that the server then sees nothing.
 */
package net.selleren.megaverbes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a request with NoConnectivityException when the device has no connected network.
 */
class ConnectivityInterceptor implements Interceptor {

    private final Context context;

    public ConnectivityInterceptor(Context context) {
        // Keeps the application context, so the interceptor holds on to no Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }
}
