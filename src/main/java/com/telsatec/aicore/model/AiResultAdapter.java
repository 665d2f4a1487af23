/*
 * Converts AiResult to and from JSON by hand, using Gson's streaming reader and writer through one
 * shared instance. Writing emits code, message and a data array of code/msg/url objects. Reading
 * accepts either "msg" or "message" for the text, skips unknown keys and fills defaults for
 * missing ones, so payloads with extra or absent fields still parse.
 */
package com.telsatec.aicore.model;

import androidx.annotation.Keep;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@Keep
final class AiResultAdapter extends TypeAdapter<AiResult> {
    @NonNull2
    public static final AiResultAdapter INSTANCE = new AiResultAdapter();

    private AiResultAdapter() {
    }

    @Override
    public void write(@Nullable JsonWriter out, @Nullable AiResult value) throws IOException {
        // A null writer produces no output at all, unlike a null value, which is written as JSON
        // null.
        if (out == null) {
            return;
        }
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("code").value(Integer.valueOf(value.getCode()));
        out.name("message").value(value.getMessage());
        out.name("data");
        // A null list is written as "data": null and not as an empty array; read turns it back
        // into a null list.
        if (value.getData() == null) {
            out.nullValue();
        } else {
            out.beginArray();
            for (AiResult.Data data : value.getData()) {
                out.beginObject();
                out.name("code").value(data.getCode());
                out.name("msg").value(data.getMsg());
                out.name("url").value(data.getUrl());
                out.endObject();
            }
            out.endArray();
        }
        out.endObject();
    }

    @Override
    @Nullable
    public AiResult read(@Nullable JsonReader reader) throws IOException {
        String message;
        int nextInt;
        List<AiResult.Data> arrayList;
        if (reader == null) {
            return null;
        }
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        reader.beginObject();
        // Defaults when a key is absent: code 0, message null, data null. When a key appears
        // twice, its last value is kept.
        message = null;
        nextInt = 0;
        arrayList = null;
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            if (nextName != null) {
                switch (nextName) {
                    // Both spellings go into the same variable, so if both appear, the later one
                    // in the object wins.
                    case "msg":
                    case "message":
                        if (reader.peek() == JsonToken.NULL) {
                            reader.nextNull();
                            message = null;
                        } else {
                            message = reader.nextString();
                        }
                        continue;
                    case "code":
                        // Gson's nextInt also accepts a quoted integer string, and it throws for a
                        // value that is not an integer.
                        nextInt = reader.nextInt();
                        continue;
                    case "data":
                        // Any value here other than an array, including null, is skipped and
                        // leaves data null.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            arrayList = new ArrayList<>();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                // Entry fields default to an empty string when missing. Example:
                                // [{"url":"u"}] gives Data("", "", "u").
                                String str = "";
                                String str2 = str;
                                String str3 = str2;
                                while (reader.hasNext()) {
                                    String nextName2 = reader.nextName();
                                    if (nextName2 != null) {
                                        // The hash switch narrows the name and equals confirms it,
                                        // so an unrelated key with a colliding hash falls through
                                        // to skipValue.
                                        int hashCode2 = nextName2.hashCode();
                                        if (hashCode2 != 108417) {
                                            if (hashCode2 != 116079) {
                                                if (hashCode2 == 3059181 && nextName2.equals("code")) {
                                                    // nextString also takes a numeric token and returns
                                                    // its text, so a numeric code is kept as a string.
                                                    str = reader.nextString();
                                                    continue;
                                                }
                                            } else if (nextName2.equals("url")) {
                                                str3 = reader.nextString();
                                                continue;
                                            }
                                        } else if (nextName2.equals("msg")) {
                                            str2 = reader.nextString();
                                            continue;
                                        }
                                    }
                                    reader.skipValue();
                                }
                                reader.endObject();
                                // Data is built by position as (code, msg, url).
                                arrayList.add(new AiResult.Data(str, str2, str3));
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                        continue;
                    default:
                        break;
                }
            }
            // Reached for any key not handled above; consuming its value keeps the reader at the
            // next name.
            reader.skipValue();
        }
        reader.endObject();
        return new AiResult(nextInt, message, arrayList);
    }
}
