package unnamed;

import com.ralbenex.database.search.google.GoogleSearchResponse;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GoogleSearchService {
	@gfc
	String GOOGLE_URL = "https://customsearch.googleapis.com/";
	@gfc
	String DEFINITION_URL = "https://lookup.example:19863/";

	@GET(value = "customsearch/v1")
	@fgc
	Object search(@QueryMap(encoded = true) @gfc Map<String, String> params, @gfc Continuation<? super GoogleSearchResponse> continuation);

	@gfc
	Constants Companion = Constants.INSTANCE;

	/**
	 * Repeats the interface constants; change both together.
	 */
	final class Constants {
		@gfc
		public static final String GOOGLE_URL = "https://customsearch.googleapis.com/";
		@gfc
		public static final String DEFINITION_URL = "https://lookup.example:19863/";
		public static final Constants INSTANCE = new Constants();
	}
}
