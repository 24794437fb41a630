/*
 * Part of the local server: the endpoints of text recognition (scan).
 * - arabic_dict/api/get_ocr_count: the day's number of free recognitions and translations,
 *   {"data":{"count":N}}.
 * - vision/v1.0/ocr, the OCR service: takes the image from the multipart part "file" (or the raw
 *   body), hands it on to Debian's tesseract-ocr with its Arabic, Chinese (simplified) and English
 *   data, and answers as the service does: the language found, then regions of lines of words, each
 *   with its bounding box, words left to right. Like the service it refuses a request without a
 *   subscription key (401) and an image it cannot read or smaller than 40 x 40 pixels (400).
 * - translate?api-version=3.0&to=…, the translator: a stand-in computing each text's translation
 *   word by word from the server's word list; the source language is detected from the script.
 */
package localserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class ScanApi {
    /** Free recognitions and translations a day. */
    public static final int FREE_COUNT = 5;

    private final LocalServer server;

    ScanApi(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("/arabic_dict/api/get_ocr_count", this::ocrCount);
        server.route("/vision/v1.0/ocr", this::ocr);
        server.route("/translate", this::translate);
    }

    private LocalServer.Reply ocrCount(LocalServer.Request request) {
        return LocalServer.Reply.json(Collections.singletonMap("data", Collections.singletonMap("count", FREE_COUNT)));
    }

    /** An error reply: the OCR service gives {"code","message"}, the translator wraps it in "error". */
    private static LocalServer.Reply error(int status, Object code, String message, boolean wrapped) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Object body = wrapped ? Collections.singletonMap("error", error) : error;
        return new LocalServer.Reply(status, "application/json; charset=UTF-8",
                LocalServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private LocalServer.Reply ocr(LocalServer.Request request) throws Exception {
        if (request.headers.getOrDefault("ocp-apim-subscription-key", "").isEmpty()) {
            return error(401, "Unspecified", "Access denied due to invalid subscription key.", false);
        }
        byte[] image = filePart(request);
        BufferedImage decoded = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            return error(400, "InvalidImageFormat", "Input data is not a valid image.", false);
        }
        if (decoded.getWidth() < 40 || decoded.getHeight() < 40) {
            return error(400, "InvalidImageSize", "Image must be at least 40 pixels in width and height.", false);
        }
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), image);
            return LocalServer.Reply.json(recognise(file));
        } finally {
            file.delete();
        }
    }

    /** The multipart part "file" of the request, or its whole body when it is not multipart. */
    private static byte[] filePart(LocalServer.Request request) {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            return request.body.length > 0 ? request.body : null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** tesseract's words in the service's shape: regions (tesseract's blocks) of lines of words. */
    private static Map<String, Object> recognise(File image) throws IOException, InterruptedException {
        // --psm 6: the image is a crop of one block of text, as the crop screen makes it
        ProcessBuilder builder = new ProcessBuilder("tesseract", image.getPath(), "stdout",
                "-l", "ara+chi_sim+eng", "--psm", "6", "tsv");
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        builder.redirectError(new File("/dev/null"));
        Process process = builder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = process.getInputStream().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException("tesseract failed");
        }
        // block -> line key -> words (left, top, width, height, text)
        Map<String, Map<String, List<String[]>>> blocks = new LinkedHashMap<>();
        for (String row : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            String[] c = row.split("\t");
            if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) {
                continue;
            }
            blocks.computeIfAbsent(c[2], k -> new LinkedHashMap<>())
                    .computeIfAbsent(c[3] + "." + c[4], k -> new ArrayList<>())
                    .add(new String[]{c[6], c[7], c[8], c[9], c[11].trim()});
        }
        StringBuilder all = new StringBuilder();
        List<Object> regions = new ArrayList<>();
        for (Map<String, List<String[]>> block : blocks.values()) {
            List<Object> lines = new ArrayList<>();
            List<String[]> blockWords = new ArrayList<>();
            for (List<String[]> line : block.values()) {
                line.sort(Comparator.comparingInt(w -> Integer.parseInt(w[0])));
                List<Object> words = new ArrayList<>();
                for (String[] w : line) {
                    Map<String, Object> word = new LinkedHashMap<>();
                    word.put("boundingBox", w[0] + "," + w[1] + "," + w[2] + "," + w[3]);
                    word.put("text", w[4]);
                    words.add(word);
                    all.append(w[4]);
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("boundingBox", box(line));
                entry.put("words", words);
                lines.add(entry);
                blockWords.addAll(line);
            }
            Map<String, Object> region = new LinkedHashMap<>();
            region.put("boundingBox", box(blockWords));
            region.put("lines", lines);
            regions.add(region);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("language", language(all.toString()));
        reply.put("textAngle", 0.0);
        reply.put("orientation", "Up");
        reply.put("regions", regions);
        return reply;
    }

    /** The box around words, as "left,top,width,height". */
    private static String box(List<String[]> words) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (String[] w : words) {
            int l = Integer.parseInt(w[0]), t = Integer.parseInt(w[1]);
            left = Math.min(left, l);
            top = Math.min(top, t);
            right = Math.max(right, l + Integer.parseInt(w[2]));
            bottom = Math.max(bottom, t + Integer.parseInt(w[3]));
        }
        return left + "," + top + "," + (right - left) + "," + (bottom - top);
    }

    /** The language most letters of text are written in: "ar", "zh-Hans", "en", or "unk". */
    static String language(String text) {
        int arabic = 0, chinese = 0, latin = 0;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.ARABIC) {
                arabic++;
            } else if (script == Character.UnicodeScript.HAN) {
                chinese++;
            } else if (script == Character.UnicodeScript.LATIN) {
                latin++;
            }
        }
        if (arabic + chinese + latin == 0) {
            return "unk";
        }
        return arabic >= chinese && arabic >= latin ? "ar" : chinese >= latin ? "zh-Hans" : "en";
    }

    private LocalServer.Reply translate(LocalServer.Request request) {
        if (!"3.0".equals(request.query.get("api-version"))) {
            return error(400, 400021, "The API version parameter is missing or invalid.", true);
        }
        if (request.headers.getOrDefault("ocp-apim-subscription-key", "").isEmpty()) {
            return error(401, 401000, "The request is not authorized because credentials are missing or invalid.", true);
        }
        String to = request.query.getOrDefault("to", "");
        if (!Arrays.asList("ar", "zh-Hans", "en").contains(to)) {
            return error(400, 400036, "The target language is not valid.", true);
        }
        List<Object> reply = new ArrayList<>();
        for (Map<?, ?> item : request.json(Map[].class)) {
            String text = String.valueOf(item.get("Text"));
            String from = language(text);
            Map<String, Object> translation = new LinkedHashMap<>();
            translation.put("text", server.lexicon.translate(text, from, to));
            translation.put("to", to);
            Map<String, Object> detected = new LinkedHashMap<>();
            detected.put("language", from.equals("unk") ? "en" : from);
            detected.put("score", 1.0);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("detectedLanguage", detected);
            entry.put("translations", Collections.singletonList(translation));
            reply.add(entry);
        }
        return LocalServer.Reply.json(reply);
    }
}
