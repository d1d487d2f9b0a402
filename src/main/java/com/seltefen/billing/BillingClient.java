/*
 * Sends form-encoded POST commands to a billing server and reports each outcome to the caller's
 * Handler. Each public request method opens a new connection and resets the shared parameter
 * string with a command code. It then appends account, app and device fields, and sendRequest
 * hands the finished string to an AsyncTask. The task writes the body and reads the reply on a
 * background thread, then parses it as JSON on the main thread. The handler receives the reply's
 * Result value as the message code, -1 for any failure, or 98 on cancel, and the parsed object
 * stays readable through getResult.
 */
package com.seltefen.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.Decoder;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryException;
import com.seltefen.util.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Handles HTTP Requests
public class BillingClient {
    /**
     * Chosen once in the constructor: the configured server base URL if one is set, otherwise what
     * Decoder returns for the built-in endpoint constant.
     */
    private URL url;
    /**
     * Decimal string of the value crc32File returns for the app's package code file at
     * construction; sent as acs with every request except the nonce request.
     */
    private String apkChecksum;
    /**
     * Replaced by each request method before its task starts; RequestTask reads this field
     * directly when it runs.
     */
    private HttpURLConnection connection = null;
    private String endpointEncoded = "aHR0cHM6Ly93d3cuc3RlbnRlYy5jb20vc3RsaWIvaWFianNvbi5waHA=";
    /**
     * The most recently started task; cancel acts only on this one.
     */
    private RequestTask task = null;

    private String responseMessage;
    private Context context;
    private Handler handler;

    /**
     * Body of the pending POST, built by startRequest and appendParam and passed to the task as
     * its single parameter.
     */
    private String requestParams;
    /**
     * Last reply that parsed as a JSON object; a reply that is not valid JSON leaves the previous
     * value in place.
     */
    private JSONObject result;

    private class RequestTask extends AsyncTask<String, Void, String> {
        /**
         * Refuses to build a task before a request method has opened a connection; sendRequest
         * catches and logs that exception, so no message reaches the handler.
         */
        public RequestTask() throws Exception {
            if (connection == null) {
                throw new Exception("mClient cannot be null");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return postRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onCancelled(String result) {
            notifyCancelled(result);
        }

        /**
         * Failures while connecting or writing return "97\n" for a timeout or unknown host and
         * "-1" for other I/O errors. Once the body is sent, any status but HTTP 200, and any read
         * error including a read timeout, yields "-1". On 200 the reply lines are joined without
         * newlines.
         */
        protected String postRequest(String... params) {
            int responseCode = -1;
            String responseBody = "";

            int READ_TIMEOUT = 10000;
            int CONNECT_TIMEOUT = 4000;
            // Timeouts are in milliseconds and take effect only because they are set before
            // getOutputStream, which opens the connection.
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            try {
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // Send request
                wr.writeBytes(params[0]);
                wr.flush();
                wr.close();
            }
            catch (SocketTimeoutException ee) {
                responseCode = 97;
                responseBody = String.valueOf(responseCode) + "\n";
                return responseBody;
            }
            catch (UnknownHostException ex) {
                responseCode = 97;
                responseBody = String.valueOf(responseCode) + "\n";
                return responseBody;
            } catch (IOException e) {
                Log.e("StBillingTask", "IOException: " + e.getMessage());
                responseBody = String.valueOf(-1);
                return responseBody;

            }

            try {
                // getResponseCode completes the exchange, so it runs only after the body stream
                // has been flushed and closed.
                responseCode = connection.getResponseCode();

                if(responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuffer response = new StringBuffer();

                    String line;
                    while((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                    responseBody = response.toString();
                }
                else {
                    responseBody = String.valueOf(-1);
                }
            }
            catch(IOException e) {
                responseBody = String.valueOf(-1);
            }

            return responseBody;
        }

        /**
         * Both cancel callbacks send message code 98 with no data; the partial result is not used.
         */
        protected void notifyCancelled(String result) {
            Message msg = handler.obtainMessage(98);
            handler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {
            Message msg = handler.obtainMessage(98);
            handler.sendMessage(msg);
        }

        /**
         * Any body that is not a JSON object, including the "97\n" and "-1" error strings, or one
         * without an integer Result, becomes code -1. For example {"Result":0,...} gives message 0
         * carrying the raw text under CheckData, while {"Result":3} gives message 3 with no data.
         */
        protected void handleResponse(String result) {
            int resultStatus = -1;
            boolean bError = false;
            Bundle b;

            try {
                JSONObject jObject = new JSONObject(result);
                BillingClient.this.result = jObject;
            }
            catch (JSONException e) {
               bError = true;
            }

            if (!bError) {
                try {
                    resultStatus = BillingClient.this.result.getInt("Result");
                }
                catch (JSONException e) {
                    bError = true;
                }
            }

            if (bError) resultStatus = -1;

            Message msg = handler.obtainMessage(resultStatus);

            if (resultStatus == 0) {
                b = new Bundle();
                b.putString("CheckData", result);
                msg.setData(b);
            }

            handler.sendMessage(msg);
        }
    }


    /**
     * Throws MalformedURLException if the chosen address is not a valid URL; the checksum is
     * computed here on the calling thread.
     */
    public BillingClient(Context context, Handler handler) throws GeometryException, MalformedURLException {
        this.handler = handler;
        this.context = context;

        // The server base url setting names the server; the hidden endpoint is not decoded.
        String serverBaseUrl = AppSettings.getInstance().getServerBaseUrl();
        url = new URL(serverBaseUrl != null ? serverBaseUrl : new String(Decoder.decode(endpointEncoded)));

        long cs = DisplayUtils.crc32File(this.context.getPackageCodePath());
        apkChecksum = String.valueOf(cs);
    }

    /**
     * For a task that has not finished, cancelling leads to message 98 through onCancelled; with
     * no task started nothing happens.
     */
    public void cancel() {
        if (task!=null) {
            task.cancel(true);
        }
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Asks for the account's purchases under command gop. Returns -1 if the connection cannot be
     * opened or the package info lookup fails, and then nothing is sent; otherwise returns 0 once
     * the task is handed off, and the reply arrives later through the handler.
     */
    public int requestPurchases(ActivationManager activationManager) {
        try {
            connection = openConnection();
        }
        catch (IOException e) {
            return -1;
        }
        startRequest("gop");

        String packageName = context.getPackageName();
        String versionCode;

        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        int appid = context.getResources().getInteger(R.integer.appid);

        // The stored int is looked up by package name, device id and the app id resource, and is
        // sent as pch.
        int ch = activationManager.getStoredInt(packageName, DeviceId.getDeviceId2(context), appid);

        appendParam("em", activationManager.getEmail());
        appendParam("pw", activationManager.getPassword());
        appendParam("an", packageName);
        appendParam("av", versionCode);
        appendParam("acs", apkChecksum);
        appendParam("pid", String.valueOf(appid));
        appendParam("pch", String.valueOf(ch));
        appendParam("gid", activationManager.getUserId());

        sendRequest();

        return 0;
    }

    /**
     * Same sequence as requestPurchases under command cln, adding the trimmed licensee code and
     * the device id as hw but no gid; a code of " A B " goes out as lc=A+B.
     */
    public int requestLicense(ActivationManager activationManager, String licenseeCode) {
        try {
            connection = openConnection();
        }
        catch (IOException e) {
            return -1;
        }

        startRequest("cln");

        String deviceId = DeviceId.getDeviceId2(context);
        String packageName = context.getPackageName();
        String versionCode;

        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        int appid = context.getResources().getInteger(R.integer.appid);

        int ch = activationManager.getStoredInt(packageName, deviceId, appid);

        appendParam("em", activationManager.getEmail());
        appendParam("pw", activationManager.getPassword());
        appendParam("lc", licenseeCode.trim());
        appendParam("hw", deviceId);
        appendParam("an", packageName);
        appendParam("av", versionCode);
        appendParam("acs", apkChecksum);
        appendParam("pid", String.valueOf(appid));
        appendParam("pch", String.valueOf(ch));

        sendRequest();

        return 0;
    }

    /**
     * Command cho forwards the signed data and signature as given, plus the value NonceHelper
     * currently holds, and sends no pch field.
     */
    public int requestCheckout(ActivationManager activationManager, String signedData, String signature) {
        try {
            connection = openConnection();
        }
        catch (IOException e) {
            return -1;
        }

        startRequest("cho");

        String deviceId = DeviceId.getDeviceId2(context);
        String packageName = context.getPackageName();
        String versionCode;

        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        appendParam("em", activationManager.getEmail());
        appendParam("pw", activationManager.getPassword());
        appendParam("hw", deviceId);
        appendParam("an", packageName);
        appendParam("av", versionCode);
        appendParam("acs", apkChecksum);
        appendParam("pid", String.valueOf(context.getResources().getInteger(R.integer.appid)));
        appendParam("sgd", signedData);
        appendParam("sig", signature);
        appendParam("non", NonceHelper.getInstance().getNonce());

        sendRequest();

        return 0;
    }

    /**
     * Command vpo sends the purchase count as puc and each purchase as a numbered pair, so two
     * purchases add sgd0, sig0, sgd1 and sig1; an empty list sends puc=0 and no pairs.
     */
    public int requestVerifyPurchases(ActivationManager activationManager, ArrayList<Purchase> purchases) {
        try {
            connection = openConnection();
        }
        catch (IOException e) {
            return -1;
        }

        startRequest("vpo");

        String packageName = context.getPackageName();
        String versionCode;

        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        appendParam("em", activationManager.getEmail());
        appendParam("pw", activationManager.getPassword());
        appendParam("an", packageName);
        appendParam("av", versionCode);
        appendParam("acs", apkChecksum);
        appendParam("pid", String.valueOf(context.getResources().getInteger(R.integer.appid)));
        appendParam("puc", String.valueOf(purchases.size()));
        appendParam("gid", activationManager.getUserId());

        for (int i=0;i<purchases.size();i++) {
            appendParam("sgd" + String.valueOf(i), purchases.get(i).getSignedData());
            appendParam("sig" + String.valueOf(i), purchases.get(i).getSignature());
        }

        sendRequest();

        return 0;
    }

    /**
     * Command gnc carries only the c field, with no account or app data.
     */
    public int requestNonce() {
        try {
            connection = openConnection();
        }
        catch (IOException e) {
            return -1;
        }

        startRequest("gnc");

        sendRequest();

        return 0;
    }

    /**
     * Runs the task on the current requestParams; AsyncTask.execute has to be called from the main
     * thread.
     */
    public void sendRequest() {
        try {
            task = new RequestTask();
            task.execute(requestParams);
        } catch (Exception e) {
            Log.e("StBillingTask", "Exception: " + e.getMessage());
        }
    }

    /**
     * Joins pairs with & and URL-encodes only the value in UTF-8, so a space becomes + and &
     * becomes %26, while names are written as given.
     */
    private void appendParam(String param, String value) {
        if (requestParams.length()>0) {
            requestParams += "&";
        }
        try {
            requestParams += param + "=" + URLEncoder.encode(value, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
        }
    }

    /**
     * A fresh connection per request, since an HttpURLConnection serves a single exchange.
     * setDoOutput is needed for the POST body.
     */
    private HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.addRequestProperty("Cache-Control", "no-cache");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Has to run before any appendParam in a request: it clears the string left by the previous
     * request so the body starts with c=<command>.
     */
    private void startRequest(String command) {
        responseMessage = command;
        requestParams = "";
        this.appendParam("c", command);
    }
}
