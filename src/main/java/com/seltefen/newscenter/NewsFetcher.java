/*
 * Fetches news articles from a server with one form-encoded POST and parses the line-based reply
 * into a shared article list. requestNews opens the connection and builds the post data through
 * startRequest and appendPostParam, then executeRequest encodes it and runs FetchTask on a thread
 * pool. FetchTask writes the body and reads the reply in the background, then on the UI thread
 * hands it to parseResponse, which refills the list and notifies either the listener or the
 * handler. A single instance is shared through createInstance and getInstance.
 */
package com.seltefen.newscenter;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seltefen.settings.AppSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NewsFetcher {
    private HttpURLConnection connection;
    private URL url;
    private String guid;
    private Handler handler;
    private ArrayList<NewsArticle> articles;
    private NewsListener listener;
    private int messageMode = 5;
    /**
     * Set true when a request starts and back to false once FetchTask finishes or is cancelled, or
     * when it cannot be created.
     */
    private boolean fetching = false;
    /**
     * Rebuilt by startRequest for each request and extended by appendPostParam; encodePostData
     * reads it just before the task runs.
     */
    private String postData;
    private static NewsFetcher instance = null;
    /**
     * Chooses the notification path in parseResponse: the listener when this is true and a
     * listener is set, otherwise the handler.
     */
    private boolean notifyOnLoad;

    interface NewsListener {
        void onNewsLoaded();
    }

    class NewsArticle {
        String title;
        String body;
        String date;
        String articleId;
        boolean read = false;
    }

    /*
     * AsyncTask
     */
    private class FetchTask extends AsyncTask<String, Void, String> {

        /**
         * Copied from the outer field at construction, so a later requestNews that replaces the
         * outer connection does not affect a task already created.
         */
        private final HttpURLConnection connection;

        public FetchTask() throws Exception {
            connection = NewsFetcher.this.connection;
            if (connection == null)
                throw new Exception("mClient cannot be null");
        }

        protected String postRequest(String... params) {
            // A connect timeout or unknown host while opening the output stream yields "97\n",
            // while a read timeout in the second block yields "-1".
            int timeoutConnection = 4000;
            int timeoutSocket = 10000;

            connection.setConnectTimeout(timeoutConnection);
            connection.setReadTimeout(timeoutSocket);

            try {
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                Log.d("NC", "OutputStream created.");
                outputStream.writeBytes(params[0]);
                Log.d("NC", "Bytes written to datastream.");
                outputStream.flush();
                Log.d("NC", "Flushed!");
                outputStream.close();
            } catch (SocketTimeoutException e) {
                // Either network failure returns 97 and a newline; parseResponse reads that first
                // line as a non-zero result code and leaves the article list empty.
                return String.valueOf(97) + "\n";
            } catch (UnknownHostException exe) {
                return String.valueOf(97) + "\n";
            } catch (IOException e) {
                Log.e("StCheckArticles", "IOException: " + e.getMessage());
                return String.valueOf(-1);
            }
            try {
                // Any status other than 200 is reported as -1, which parseResponse also turns into
                // an empty article list.
                if (connection.getResponseCode() != 200) {
                    return String.valueOf(-1);
                }

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "windows-1252"));
                StringBuffer buffer = new StringBuffer();

                for (; ; ) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.d("NC", "New readLine: " + line);
                    buffer.append(line);
                    buffer.append('\n');
                }

                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                return String.valueOf(-1);
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected String doInBackground(String... requests) {
            return postRequest(requests);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onCancelled(String result) {
            handleCancelled(result);
        }

        @Override
        protected void onCancelled() {
            fetching = false;
        }

        protected void handleResponse(String result) {
            parseResponse(result);
            fetching = false;
        }

        protected void handleCancelled(String result) {
            fetching = false;
        }
    }

    private void appendPostParam(String key, String value) {
        // Pairs are joined with & only after the first one, so startRequest("pn2") followed by
        // appendPostParam("df", "-1") gives c=pn2&df=-1. A null or empty value leaves just key=.
        if (postData.length() > 0) {
            postData += "&";
        }
        try {
            postData += key + "=";
            if (value != null && !value.isEmpty()) {
                postData += value;
            }
        } catch (Exception e) {
        }
    }

    private String encodePostData() {
        Log.d("NC", "Encoding PostData: " + postData);
        char[] chararray = new char[postData.length()];
        postData.getChars(0, postData.length(), chararray, 0);
        String encodedData = "d=";
        String original = "";

        // Each character is XORed with 86 and written in hex, so 'c' (0x63) becomes 0x35 and adds
        // "35". toHexString adds no leading zero, so 'W' (0x57) gives 0x01 and adds the single
        // digit "1".
        for (char ch : chararray) {
            int i = ch ^ 86;
            original += Character.toString(ch);
            Integer exorVal = Integer.valueOf(i);
            encodedData += Integer.toHexString(exorVal.intValue());
        }
        Log.d("NC", "Result: " + encodedData);
        Log.d("NC", "Result: " + original);
        return encodedData;
    }

    public int getArticleCount() {
        return articles.size();
    }

    ArrayList<NewsArticle> getArticles() {
        return articles;
    }

    private NewsFetcher(String guid, Handler handler) {
        this.guid = guid;
        try {
            // The server base url setting, when set, replaces the scheme and host.
            String serverBaseUrl = AppSettings.getInstance().getServerBaseUrl();
            this.url = serverBaseUrl != null ? new URL(new URL(serverBaseUrl), "/pns/pns.php") : new URL("http://news.example/pns/pns.php");
        } catch (MalformedURLException e) {
            // If the URL cannot be built, url stays null and openConnection throws later, so
            // requestNews returns -1.
            e.printStackTrace();
        }
        articles = new ArrayList<>();
        this.handler = handler;
        this.listener = null;
    }

    private HttpURLConnection openConnection() throws IOException{
        if (this.url == null)
            throw new MalformedURLException("Server url is not set");
        HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their guid and
     * handler arguments.
     */
    public static NewsFetcher createInstance(String guid, Handler handler) {
        if (instance == null)
            instance = new NewsFetcher(guid, handler);
        return instance;
    }

    public static NewsFetcher getInstance() {
        return instance == null? null: instance;
    }

    private void parseResponse(String responseString) {
        // The previous articles are discarded before parsing, so a failed or non-zero reply leaves
        // the list empty.
        articles.clear();

        if (responseString.length() > 0) {
            String[] result = responseString.split("\n");
            if (result.length > 0) {
                int i = 0;
                int resultCode = -1;

                try {
                    resultCode = Integer.parseInt(result[i++]);
                    Log.d("DC", "Response resultCode: " + resultCode);
                } catch (Exception e) {
                }

                if (resultCode == 0) {
                    // 0: OK, the article count and four lines per article follow
                    int articleCount = 0;
                    if (i < result.length) {
                        try {
                            articleCount = Integer.parseInt(result[i++]);
                        } catch (NumberFormatException e) {
                        }
                    }
                    // The loop stops at the declared count or when fewer than four lines remain.
                    // For "0\n2\nA\nD\nT\nB" the count is 2, but only indices 2 to 5 hold an
                    // article, so one article is added.
                    for (int j = 0; j < articleCount && result.length - i >= 4; j++) {
                        NewsArticle article = new NewsArticle();
                        article.articleId = result[i++];
                        article.date = result[i++];
                        article.title = result[i++];
                        article.body = result[i++];
                        articles.add(article);
                    }
                }
            }
        }

        // Notification happens after every reply, failures included, so receivers must cope with
        // an empty list.
        if (notifyOnLoad && listener != null)
            listener.onNewsLoaded();
        else if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 140;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns -1 if the connection cannot be opened and 0 once the request is handed to the
     * background task; the articles arrive later through the listener or the handler.
     */
    public int requestNews(String language, boolean notifyOnLoad, boolean refresh) {
        this.fetching = true;
        this.notifyOnLoad = notifyOnLoad;

        try {
            connection = openConnection();
        } catch (IOException exception) {
            return -1;
        }

        // startRequest resets postData, so it must run before the appendPostParam calls.
        startRequest("pn2");
        appendPostParam("df", Integer.toString(-1));
        appendPostParam("gu", this.guid);
        appendPostParam("la", language);
        appendPostParam("mm", Integer.toString(messageMode));

        if (refresh)
            appendPostParam("go", Integer.toString(1));

        executeRequest();
        return 0;
    }

    private void executeRequest() {
        try {
            final FetchTask task = new FetchTask();
            // encodePostData runs here on the calling thread; the task receives only the encoded
            // string, as params[0].
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, encodePostData());
        } catch (Exception e) {
            Log.e("StChartCheckTask", "Exception: " + e.getMessage());
            fetching = false;
        }
    }

    private void startRequest(String cmd) {
        postData = "";
        appendPostParam("c", cmd);
    }

    void setListener(NewsListener listener) {
        this.listener = listener;
    }
}
