/*
 * Creates Retrofit service proxies for the backend at BASE_URL. getRetrofit lazily builds one
 * shared instance with one-minute timeouts. serviceWithTimeout derives a new instance from it with
 * its own OkHttp client and timeouts. Both clients carry the same interceptor, which reads the
 * company id and guard id from App when each request is sent and appends them as query parameters.
 * Responses declared as String come back as raw body text, and every other type goes through Gson.
 */
package ca.lantarix.b2b.guard.network;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.helper.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    /** The backend's address: the guard.api.url setting, else the production host. */
    public static final String BASE_URL = System.getProperty("guard.api.url", "https://service.example/webservices/");

    /**
     * Written only inside the synchronized getRetrofit, so concurrent first calls build a single
     * instance.
     */
    private static Retrofit retrofit;

    /**
     * Extra configuration applied to every client builder; currently none.
     */
    private static void configure(OkHttpClient.Builder builder) {
    }

    /**
     * Builds an interceptor that adds company_id and, when a guard is signed in,
     * gg_id to the query of every request URL.
     */
    private static Interceptor authInterceptor() {
        // Reads the ids when each request is sent, not when the client is built. A guard id saved
        // after the client exists is therefore still attached.
        return chain -> {
            Request request = chain.request();
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            // Always added. addQueryParameter appends rather than replaces.
            urlBuilder.addQueryParameter("company_id", App.getInstance().getCompanyId());
            String guardId = App.getInstance().getPreferencesStore().getGuardId();
            // A blank guard id, such as "" after the preferences are cleared, leaves gg_id off the
            // URL.
            if (StringUtils.isNotBlank(guardId)) {
                urlBuilder.addQueryParameter("gg_id", guardId);
            }
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.url(urlBuilder.build());
            return chain.proceed(requestBuilder.build());
        };
    }

    /**
     * Every proxy shares the cached Retrofit instance and its one-minute timeouts.
     */
    public static <T> T service(Class<T> type) {
        return getRetrofit().create(type);
    }

    /**
     * Builds a fresh OkHttpClient on every call. For example, a timeout of 10 gives 10-second
     * connect, read and write limits. newBuilder keeps the shared instance's base URL and
     * converter factory and swaps only the client.
     */
    public static <T> T serviceWithTimeout(Class<T> type, long timeoutInSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeoutInSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutInSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutInSeconds, TimeUnit.SECONDS);
        builder.addInterceptor(authInterceptor());
        configure(builder);
        return getRetrofit().newBuilder()
                .client(builder.build())
                .build()
                .create(type);
    }

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(new StringFallbackConverterFactory());
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(1L, TimeUnit.MINUTES);
            builder.readTimeout(1L, TimeUnit.MINUTES);
            builder.writeTimeout(1L, TimeUnit.MINUTES);
            // Without this interceptor, requests would go out with no company_id or gg_id.
            builder.addInterceptor(authInterceptor());
            configure(builder);
            retrofit = retrofitBuilder.client(builder.build()).build();
        }
        return retrofit;
    }

    /**
     * A {@link Converter.Factory} that returns {@link String} response bodies as raw text
     * and uses Gson for every other type.
     */
    private static class StringFallbackConverterFactory extends Converter.Factory {

        /**
         * Reads the whole body into memory as one string.
         */
        private final Converter<ResponseBody, String> stringConverter = ResponseBody::string;
        private final GsonConverterFactory gsonFactory = GsonConverterFactory.create();

        @Override
        public Converter<?, RequestBody> requestBodyConverter(
                Type type,
                Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations,
                Retrofit retrofit) {
            return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(
                Type type,
                Annotation[] annotations,
                Retrofit retrofit) {
            // Compares against String.class exactly. Any other type, including generic ones, is
            // decoded by Gson.
            if (type == String.class)
                return stringConverter;
            return gsonFactory.responseBodyConverter(type, annotations, retrofit);
        }
    }
}
