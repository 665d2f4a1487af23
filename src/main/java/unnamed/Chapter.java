package unnamed;

import org.json.JSONObject;

/**
 * One entry of the probe output's "chapters" array.
 */
public class Chapter {

    private final JSONObject jsonObject;

    public Chapter(final JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
