/*
 * Declares three Retrofit GET endpoints, resolved against the base URL MainActivity sets;
 * searchVerb sends the verb as q.
 */
package net.selleren.megaverbes;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface VerbeService {
    @GET("/api/conjugaison.php")
    Call<List<Verb>> searchVerb(@Query("q") String verb);

    @GET("/api/list.php")
    Call<List<ListVerb>> listVerb();

    @GET("/api/most.php")
    Call<List<ListVerb>> listMost();
}
