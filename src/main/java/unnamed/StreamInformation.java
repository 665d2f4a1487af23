package unnamed;

import org.json.JSONObject;

/**
 * One entry of the probe output's "streams" array.
 */
public class StreamInformation {

    private final JSONObject jsonObject;

    public StreamInformation(final JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
