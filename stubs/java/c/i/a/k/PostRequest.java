/*
 * Part of the replacement for the small HTTP client c.i.a (see c.i.a.HttpClient): a POST whose
 * body is multipart form data carrying the given files (empty without files).
 */
package c.i.a.k;

import c.i.a.k.a.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest extends Request<String, PostRequest> {

    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    /** Files always go as multipart form data, so this changes nothing. */
    public PostRequest isMultipart(boolean multipart) {
        return this;
    }

    /** Each file goes in a part named key. */
    public PostRequest params(String key, List<File> files) {
        for (File file : files) {
            fileKeys.add(key);
            this.files.add(file);
        }
        return this;
    }

    @Override
    protected RequestBody body() {
        if (files.isEmpty()) {
            return RequestBody.create(new byte[0], null);
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addFormDataPart(fileKeys.get(i), file.getName(),
                    RequestBody.create(file, MediaType.parse(type == null ? "application/octet-stream" : type)));
        }
        return body.build();
    }
}
