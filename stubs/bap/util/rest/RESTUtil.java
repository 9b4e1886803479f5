/* Stand-in for the host platform library (bap.util): JSON responses of the REST controllers. */
package bap.util.rest;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public final class RESTUtil {

    public static final Verb GET = new Verb(HttpStatus.OK);

    public static final Verb POST = new Verb(HttpStatus.CREATED);

    public static final Verb PUT = new Verb(HttpStatus.OK);

    /** Success answers 204 with no body. */
    public static final Verb DELETE = new Verb(HttpStatus.NO_CONTENT);

    private static final String JSON_UTF8 = "application/json;charset=UTF-8";

    private RESTUtil() {
    }

    public static JSONArray newArray() {
        return new JSONArray();
    }

    public static JSONArray newArray(Collection<?> collection) {
        return new JSONArray(collection);
    }

    public static JSONObject newObject() {
        return new JSONObject();
    }

    /** Responses of one HTTP method. */
    public static final class Verb {

        private final HttpStatus successStatus;

        private Verb(HttpStatus successStatus) {
            this.successStatus = successStatus;
        }

        /** Success with a JSON body (dropped for 204). */
        public ResponseEntity<String> ok(String body) {
            if (successStatus == HttpStatus.NO_CONTENT) {
                return new ResponseEntity<>(successStatus);
            }
            return json(body == null ? "" : body, successStatus);
        }

        public ResponseEntity<String> ok() {
            return ok("");
        }

        /** 500 with {"statusCode":500,"errorMessage":"..."}. */
        public ResponseEntity<String> error(Exception e) {
            return errorResponse(e == null ? "" : e.toString());
        }

        public ResponseEntity<String> error() {
            return errorResponse("");
        }

        private ResponseEntity<String> errorResponse(String message) {
            JSONObject body = new JSONObject();
            body.put("statusCode", HttpStatus.INTERNAL_SERVER_ERROR.value());
            body.put("errorMessage", message);
            return json(body.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
        }

        private static ResponseEntity<String> json(String body, HttpStatus status) {
            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.CONTENT_TYPE, JSON_UTF8);
            return new ResponseEntity<>(body, headers, status);
        }
    }
}
