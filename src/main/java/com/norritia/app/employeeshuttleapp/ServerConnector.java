/*
 * Sends the app's requests to the server as HTTP POSTs and turns the answer into a JSONObject.
 * postData builds a form-encoded body and sendMultipartRequest builds a multipart body with one
 * file. Both first pass the caller's fields through withCommonFields, which adds the password and
 * app_version, and then hand the bytes to post. The password is static state shared by every
 * caller: setPassword must run before it is used, or the one in the preferences is sent. A null
 * result means a failed request or a status other than 200, while an answer that is not JSON
 * throws JSONException to the caller.
 */
package com.norritia.app.employeeshuttleapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the screens' requests to the backend at R.string.server_url and returns its JSON answer,
 * {"ERROR_CODE": ..., "data": ...}. Every request also carries the password and the app's version.
 * Null means no answer came back.
 */
public class ServerConnector {
    /**
     * Opens each part as "--" plus this string, and closes the body when followed by "--". The
     * Content-Type header repeats it so the server can split the parts.
     */
    private static final String BOUNDARY = "----NorritiaFormBoundary";
    /**
     * Shared by all calls on every thread. It stays null until setPassword runs, and until then
     * withCommonFields falls back to the stored password.
     */
    private static String password = null;

    /**
     * Keeps the password the server issued; before it is set, the stored one is sent.
     */
    public static void setPassword(String password) {
        ServerConnector.password = password;
    }

    /**
     * Only asks the system for the active network and never contacts the server; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the fields form-encoded.
     */
    public static JSONObject postData(HashMap<String, String> dataMap, Context context) throws JSONException {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : withCommonFields(dataMap, context).entrySet()) {
                // Puts a separator only between pairs, so two fields give "a=1&b=2" with no
                // leading or trailing '&'.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Encodes both key and value. For example, key "emp name" with value "A&B" becomes
                // "emp+name=A%26B", and a null value is sent as "key=".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            return post(context, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the fields and one file as multipart/form-data.
     */
    public static JSONObject sendMultipartRequest(Context context, HashMap<String, String> dataMap, String partName, byte[] data, String fileName, String mimeType) throws JSONException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : withCommonFields(dataMap, context).entrySet()) {
                // Turns each field into its own part: a boundary line, a Content-Disposition
                // header naming the field, a blank line, then the value. A null value is sent
                // empty.
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            // The file part also carries a filename and its own Content-Type, and the raw bytes
            // follow its blank line unchanged.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
            body.write(data);
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return post(context, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works on a copy, so the caller's map is left unchanged; a "password" or "app_version" key
     * the caller sets is overwritten in the copy.
     */
    private static HashMap<String, String> withCommonFields(HashMap<String, String> dataMap, Context context) throws IOException {
        HashMap<String, String> fields = new HashMap<>(dataMap);
        // The in-memory password wins. Otherwise the stored one is used, which reads as "" when
        // nothing was saved.
        fields.put("password", password != null ? password : GenericSharedPreferencesStorage.getInstance(context).getPassword());
        try {
            // Sends the installed package's versionCode. NameNotFoundException is wrapped as
            // IOException so both public methods turn it into null.
            fields.put("app_version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
        return fields;
    }

    private static JSONObject post(Context context, String contentType, byte[] body) throws IOException, JSONException {
        // Reads the URL from resources and opens a new connection for each request.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // The body must be written and the stream closed before getResponseCode, which
            // completes the request.
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body);
            outputStream.close();
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the answer in chunks of 4096 bytes until read reports end of stream with -1.
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            inputStream.close();
            // Decodes the whole answer as UTF-8 before parsing it. An answer that is not a JSON
            // object throws JSONException.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // Runs on every path, including the early null return and any exception.
            connection.disconnect();
        }
    }
}
