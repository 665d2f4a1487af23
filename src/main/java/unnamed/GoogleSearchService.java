/*
 * Retrofit service for the Google Custom Search API. search is a Kotlin suspend GET on
 * customsearch/v1, and its query map is marked as already encoded, so Retrofit does not encode it
 * again. Constants repeats both base URLs for Kotlin callers through Companion.
 */
package unnamed;

import com.ralbenex.database.search.google.GoogleSearchResponse;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GoogleSearchService {
	String GOOGLE_URL = "https://customsearch.googleapis.com/";
	String DEFINITION_URL = "https://lookup.example:19863/";

	@GET(value = "customsearch/v1")
	Object search(@QueryMap(encoded = true) Map<String, String> params, Continuation<? super GoogleSearchResponse> continuation);

	Constants Companion = Constants.INSTANCE;

	final class Constants {
		public static final String GOOGLE_URL = "https://customsearch.googleapis.com/";
		public static final String DEFINITION_URL = "https://lookup.example:19863/";
		public static final Constants INSTANCE = new Constants();
	}
}
