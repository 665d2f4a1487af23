/*
 * Turns ffprobe-style JSON text into a MediaInformation that holds the whole root object plus
 * lists of stream and chapter objects. parse is the entry point that does not throw: it delegates
 * to parseJson and turns a JSONException into a logged error and a null result.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses media information JSON output.
 */
public class MediaInformationParser {

    public static final String STREAMS_KEY = "streams";
    public static final String CHAPTERS_KEY = "chapters";

    /**
     * <p>Parses the given json output and creates a MediaInformation object if
     * parsing succeeds.
     *
     * @param ffprobeJsonOutput json output to be parsed
     * @return parsed MediaInformation object or null if parsing fails
     */
    public static MediaInformation parse(final String ffprobeJsonOutput) {
        try {
            return parseJson(ffprobeJsonOutput);
        } catch (JSONException e) {
            Log.e("ffmpeg-kit", String.format("MediaInformation parsing failed.%s", Log.getStackTraceString(e)));
            return null;
        }
    }

    public static MediaInformation parseJson(final String ffprobeJsonOutput) throws JSONException {
        JSONObject mediaInformationJSONObject = new JSONObject(ffprobeJsonOutput);
        // optJSONArray yields null when the key is missing or is not an array. The loop conditions
        // then stop at once, so that list stays empty.
        JSONArray streamsArray = mediaInformationJSONObject.optJSONArray(STREAMS_KEY);
        JSONArray chaptersArray = mediaInformationJSONObject.optJSONArray(CHAPTERS_KEY);
        ArrayList<StreamInformation> streams = new ArrayList<StreamInformation>();
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();

        for (int i = 0; (streamsArray != null) && (i < streamsArray.length()); i++) {
            // Elements that are not JSON objects are skipped. For example, streams [{...}, 5]
            // produces a single StreamInformation.
            final JSONObject streamJSONObject = streamsArray.optJSONObject(i);
            if (streamJSONObject != null) {
                streams.add(new StreamInformation(streamJSONObject));
            }
        }

        for (int i = 0; (chaptersArray != null) && (i < chaptersArray.length()); i++) {
            final JSONObject chapterJSONObject = chaptersArray.optJSONObject(i);
            if (chapterJSONObject != null) {
                chapters.add(new Chapter(chapterJSONObject));
            }
        }

        // The root object is passed along as well, so fields outside streams and chapters stay
        // reachable.
        return new MediaInformation(mediaInformationJSONObject, streams, chapters);
    }
}
