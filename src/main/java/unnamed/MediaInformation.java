package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * A media file's probe output as MediaInformationParser reads it: the whole JSON object with its
 * streams and chapters.
 */
public class MediaInformation {

    private final JSONObject jsonObject;
    private final List<StreamInformation> streams;
    private final List<Chapter> chapters;

    public MediaInformation(final JSONObject jsonObject, final List<StreamInformation> streams, final List<Chapter> chapters) {
        this.jsonObject = jsonObject;
        this.streams = streams;
        this.chapters = chapters;
    }
}
