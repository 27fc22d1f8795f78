/*
 * Wraps each GuardApi call in an RxJava Single that runs the request synchronously, parses the
 * String body with Gson and checks it with the inherited isSuccess and getErrorMessage. A failed
 * check becomes an Exception carrying the server's message and is sent to onError, while success
 * emits the parsed data with null lists replaced by empty ones. submitIncident first gathers the
 * existing photo, audio, video and signature files into multipart parts, then sizes the request
 * timeout from their total byte count.
 */
package ca.lantarix.b2b.guard.remote;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import ca.lantarix.b2b.guard.base.MediaApiHelper;
import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoint.model.CheckpointResponse;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentResponse;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentType;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentTypeResponse;
import ca.lantarix.b2b.guard.checkpoint.model.Route;
import ca.lantarix.b2b.guard.checkpoint.model.RouteResponse;
import ca.lantarix.b2b.guard.helper.FileUtils;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import retrofit2.Response;

/**
 * Loads routes, checkpoints and incident types from the API and submits incidents.
 */
public class GuardRepository extends MediaApiHelper {

    /**
     * Built once from the shared Retrofit instance for the lookups; submitIncident creates its own
     * service so it can use a longer timeout.
     */
    private final GuardApi api =
            ApiClient.getRetrofit().create(GuardApi.class);
    private final Gson gson = new Gson();

    /**
     * Emits the first checkpoint in data paired with the incident types, using an empty list when
     * types are absent. Unlike the other loaders, an empty data list counts as failure.
     */
    public Single<Pair<Checkpoint, List<IncidentType>>> loadRouteDetails(String guardId, String rsId) {
        return Single.create(emitter -> {
            try {
                // execute() blocks the subscribing thread, so callers must subscribe on a
                // background scheduler, because Android rejects network calls on the main thread.
                final Response<String> response = api.getRouteDetails(guardId, rsId).execute();
                final IncidentResponse result = gson.fromJson(response.body(), IncidentResponse.class);
                // The message is read before the success check so that the thrown Exception
                // carries the server's explanation.
                final String message = getErrorMessage(result);
                final boolean success = isSuccess(result) && ListUtils.isNotEmpty(result.data);
                if (!success) throw new Exception(message);
                result.incidentTypes = ListUtils.emptyIfNull(result.incidentTypes);
                // Emitting is skipped after disposal, because RxJava would otherwise pass the
                // value or error to its global error handler.
                if (!emitter.isDisposed()) emitter.onSuccess(new Pair<>(result.data.get(0), result.incidentTypes));
            } catch (Exception error) {
                if (!emitter.isDisposed()) emitter.onError(error);
            }
        });
    }

    /**
     * Same flow as loadRouteDetails, but an empty checkpoint list is a valid result and is emitted
     * as-is.
     */
    public Single<List<Checkpoint>> loadCheckpoints(String guardId, String routeId) {
        return Single.create(emitter -> {
            try {
                final Response<String> response = api.getCheckpoints(guardId, routeId).execute();
                final CheckpointResponse result = gson.fromJson(response.body(), CheckpointResponse.class);
                final String message = getErrorMessage(result);
                if (!isSuccess(result)) throw new Exception(message);
                result.data = ListUtils.emptyIfNull(result.data);
                if (!emitter.isDisposed()) emitter.onSuccess(result.data);
            } catch (Exception error) {
                if (!emitter.isDisposed()) emitter.onError(error);
            }
        });
    }

    /**
     * Emits every incident type; a missing list becomes empty instead of an error.
     */
    public Single<List<IncidentType>> loadIncidentTypes() {
        return Single.create(emitter -> {
            try {
                final Response<String> response = api.getIncidentTypes().execute();
                final IncidentTypeResponse result = gson.fromJson(response.body(), IncidentTypeResponse.class);
                final String message = getErrorMessage(result);
                if (!isSuccess(result)) throw new Exception(message);
                result.data = ListUtils.emptyIfNull(result.data);
                if (!emitter.isDisposed()) emitter.onSuccess(result.data);
            } catch (Exception error) {
                if (!emitter.isDisposed()) emitter.onError(error);
            }
        });
    }

    /**
     * Emits the guard's routes; a successful reply with no routes yields an empty list.
     */
    public Single<List<Route>> loadRoutes(String guardId) {
        return Single.create(emitter -> {
            try {
                final Response<String> response = api.getRoutesOfGuard(guardId).execute();
                final RouteResponse result = gson.fromJson(response.body(), RouteResponse.class);
                final String message = getErrorMessage(result);
                if (!isSuccess(result)) throw new Exception(message);
                result.data = ListUtils.emptyIfNull(result.data);
                if (!emitter.isDisposed()) emitter.onSuccess(result.data);
            } catch (Exception error) {
                if (!emitter.isDisposed()) emitter.onError(error);
            }
        });
    }

    /**
     * Requires non-null photos, checkpoint and location, since all three are read without checks.
     * Files that do not exist are skipped, and size totals the bytes of each file found on disk.
     */
    public Single<ApiResponse> submitIncident(String guardId,
                                                Checkpoint checkpoint,
                                                String address,
                                                LatLng location,
                                                String note,
                                                File audio,
                                                File video,
                                                Set<String> photos,
                                                Bitmap signature,
                                                Set<Long> types) {
        return Single.create(emitter -> {
            final List<MultipartBody.Part> files = new ArrayList<>();
            long size = 0;

            // Adding photos
            for (String photo : photos) {
                final File photofile = new File(photo);
                if (FileUtils.fileExists(photofile)) {
                    size += photofile.length();
                    // Every photo uses the field name photo[], so the server receives them as one
                    // array.
                    final MultipartBody.Part part = createImagePart(
                            new File(photo), "photo[]");
                    // The part helpers may return null, in which case that file is left out of the
                    // upload.
                    if (part != null) files.add(part);
                }
            }

            // Adding audio
            if (FileUtils.fileExists(audio)) {
                size += audio.length();
                final MultipartBody.Part part = createAudioPart(audio, "audio");
                if (part != null) files.add(part);
            }

            // Adding video
            if (FileUtils.fileExists(video)) {
                size += video.length();
                final MultipartBody.Part part = createVideoPart(video, "video");
                if (part != null) files.add(part);
            }

            // Adding signature
            if (signature != null)
                try {
                    final File sigfile = FileUtils.createTempImageFile();
                    // Tint the signature white before saving it as JPEG
                    try (FileOutputStream out = new FileOutputStream(sigfile)) {
                        // The bitmap is tinted white and written as JPEG at quality 100 into a
                        // temporary file that the image part can upload.
                        ViewUtils.tintBitmap(signature, Color.WHITE)
                                .compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    if (FileUtils.fileExists(sigfile)) {
                        size += sigfile.length();
                        final MultipartBody.Part part = createImagePart(sigfile, "signature");
                        if (part != null) files.add(part);
                    }
                } catch (Exception ignore) {
                }
            // Sending API request; the timeout grows with the upload size
            try {
                // The timeout is 60 plus one unit per whole 32 KiB of attached files. For example,
                // 3 MiB is 3,145,728 bytes, and 3,145,728 / 32,768 = 96, giving 156. Integer
                // division means anything under 32 KiB adds nothing.
                final Response<String> response =
                        ApiClient.serviceWithTimeout(GuardApi.class,
                                60 + size / (32 * 1024)).submitIncident(guardId,
                                checkpoint.routeId, checkpoint.siteId, checkpoint.cpId,
                                checkpoint.rsId, createTextPart(address),
                                createTextPart(String.valueOf(location.latitude)),
                                createTextPart(String.valueOf(location.longitude)),
                                createTextPart(note), TextUtils.join(",", types), files)
                                .execute();
                final ApiResponse result =
                        gson.fromJson(response.body(), ApiResponse.class);
                final String message = getErrorMessage(result);
                // Unlike the loaders, the whole ApiResponse is emitted, so callers can read its
                // message after a successful submit.
                if (!isSuccess(result)) throw new Exception(message);
                if (!emitter.isDisposed()) emitter.onSuccess(result);
            } catch (Exception error) {
                if (!emitter.isDisposed()) emitter.onError(error);
            }
        });
    }
}
