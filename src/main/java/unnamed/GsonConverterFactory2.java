/*
 * A Retrofit converter factory. Request bodies are turned into UTF-8 JSON using the Gson adapter
 * for the declared type. A response body is read as text, passed through DesCipher.decrypt, and
 * parsed once as BaseModel to check its code. Only after that check passes is it parsed again into
 * the requested type. Both converters share the Gson instance given to the factory.
 */
package unnamed;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import androidx.annotation.NonNull;

import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.accountaervice.net.exception.ResultException;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory2  extends Converter.Factory {

    public final Gson gson;

    public GsonConverterFactory2(Gson gson) {
        if (gson == null) {
            // A null Gson is rejected when the factory is built, not later on the first request.
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static GsonConverterFactory2 create(Gson gson) {
        return new GsonConverterFactory2(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up once for each converter that is created, not for each request.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseConverter<>(gson, type);
    }

    public static final class GsonRequestConverter<T> implements Converter<T, RequestBody> {

        public final MediaType MEDIA_TYPE =
                MediaType.get("application/json; charset=UTF-8");
        public Charset charset = StandardCharsets.UTF_8;
        public final Gson gson;
        public final TypeAdapter<T> adapter;


        public GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(@NonNull T value) throws IOException {
            okio.Buffer buffer = new okio.Buffer();
            OutputStreamWriter writer   = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; without this,
            // buffered characters would be missing from the body.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteArray());
        }
    }

    public static final class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
        public final Gson gson;
        public final Type type;

        public GsonResponseConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            String response;
            // The body can be read only once, so its full text is kept and used for both parses
            // below.
            response = value.string();
            try {
                response = DesCipher.decrypt(response);
                if (LogUtils2.getConfig().isEnabled()) {
                    LogUtils2.logDebug("=====解密后数据  " + response);
                }
            } catch (Exception e) {
                // If decryption throws, the stack trace is printed and the text as it was received
                // is parsed instead.
                e.printStackTrace();
            }

            try {
                // This first parse only reads the code and message; the text is parsed a second
                // time into the caller's type.
                BaseModel baseModel = gson.fromJson(response, BaseModel.class);

                // Only codes 0 and 1035 pass. Any other code, for example 500, throws
                // ResultException carrying the message and the code.
                if (baseModel.getCode() != 0 && baseModel.getCode() != 1035) {
                    throw new ResultException(baseModel.getMsg(), baseModel.getCode());
                }

                return  gson.fromJson(response, type);
            } finally {
                // The body is closed whether parsing succeeds, fails, or the code check throws.
                value.close();
            }
        }
    }

}
