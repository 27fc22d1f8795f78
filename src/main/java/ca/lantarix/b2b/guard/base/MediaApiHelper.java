/*
 * Adds overloads for checkpoint, incident, incident-type and route responses to the API helpers,
 * and adds builders for audio and video multipart parts. These models expose public status and
 * message fields, which are read directly. Success is "1".equals(status), so a null status gives
 * false instead of throwing. Messages pass through nullToEmpty.
 */
package ca.lantarix.b2b.guard.base;

import ca.lantarix.b2b.guard.checkpoint.model.CheckpointResponse;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentResponse;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentTypeResponse;
import ca.lantarix.b2b.guard.checkpoint.model.RouteResponse;
import ca.lantarix.b2b.guard.helper.StringUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

public abstract class MediaApiHelper extends ApiHelper {

    protected final boolean isSuccess(CheckpointResponse response) {
        return response != null && "1".equals(response.status);
    }

    protected final boolean isSuccess(IncidentTypeResponse response) {
        return response != null && "1".equals(response.status);
    }

    protected final MultipartBody.Part createAudioPart(File file, String paramName){
        if (file == null) {
            return null;
        }

        return MultipartBody.Part.createFormData(paramName,
                file.getName(),
                RequestBody.create(MediaType.parse("audio/*"), file));
    }

    protected final boolean isSuccess(RouteResponse response) {
        return response != null && "1".equals(response.status);
    }

    protected final boolean isSuccess(IncidentResponse response) {
        return response != null && "1".equals(response.status);
    }

    /**
     * A response that exists but has a null message gives an empty string, not "Api Failure!".
     * This lets callers tell a reply with no text apart from a failed request.
     */
    protected final String getErrorMessage(IncidentResponse response) {
        return response == null ? "Api Failure!" : StringUtils.nullToEmpty(response.message);
    }

    protected final String getErrorMessage(CheckpointResponse response) {
        return response == null ? "Api Failure!" : StringUtils.nullToEmpty(response.message);
    }

    protected final String getErrorMessage(IncidentTypeResponse response) {
        return response == null ? "Api Failure!" : StringUtils.nullToEmpty(response.message);
    }

    protected final String getErrorMessage(RouteResponse response) {
        return response == null ? "Api Failure!" : StringUtils.nullToEmpty(response.message);
    }

    protected final MultipartBody.Part createVideoPart(File file, String paramName){
        if (file == null) {
            return null;
        }

        return MultipartBody.Part.createFormData(paramName,
                file.getName(),
                RequestBody.create(MediaType.parse("video/*"), file));
    }
}
