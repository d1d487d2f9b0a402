/*
 * Builds form-encoded POST requests to an activation and download server and runs each one on a
 * background AsyncTask, reporting the outcome to the caller's Handler. Every request method
 * follows the same order: open a fresh connection, call startRequest to reset the body and set the
 * c command, add parameters with appendParam, then call executeTask. The connection, request type
 * and body are fields that the running PostTask reads, so one client carries one request at a
 * time. The reply's first line is a numeric code that becomes the message's what; code 0 carries
 * the rest as "CheckData", and the task itself sends 97 on a timeout or unknown host, 98 on cancel
 * and 99 for download progress.
 */
package com.seltefen.purchase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seltefen.chart.ChartStorage;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryException;
import com.seltefen.util.Decoder;
import com.seltefen.util.MediaFile;
import com.seltefen.util.Resources2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class ServerClient
{
	// HttpUrlConnection
    private URL					url;
    private Uri					uri;
    /**
     * Opened anew by each request method; PostTask reads this field when it runs, not a copy.
     */
    private HttpURLConnection	connection = null;
    /**
     * Set by startRequest; PostTask treats gfd and gwi replies as a file download and all others
     * as text.
     */
    private String				requestType;
    /**
     * Form-encoded body built by startRequest and appendParam and handed to the task as its single
     * parameter.
     */
    private String				postData;
    /**
     * Cleared by startRequest, so only requestFileDownload and requestWebDownload give the task a
     * file to write.
     */
    private MediaFile			outputFile;

    // activation
    private String				encodedUrl = "aHR0cHM6Ly93d3cuc3RlbnRlYy5jb20vc3RsaWIvZ2V0Y2hhcnRzMi5waHA=";
    /**
     * Used instead of the default address when the first constructor is asked for the alternate
     * URL.
     */
    private String 				encodedAltUrl = "aHR0cHM6Ly93d3cuc3RlbnRlYy5jb20vc3RsaWIvYWN0aXZhdGlvbi5waHA=";
    /**
     * Read from AppSettings; when non-null it replaces both encoded addresses.
     */
    private String				serverBaseUrl = null;
    /**
     * Most recently started task; cancelTask acts only on this one.
     */
    private PostTask			task = null;
    /**
     * Never assigned in this class, so every acs parameter goes out with an empty value.
     */
    private String 				accessCode = "";
	private long 				lastRequestTime = 0;
    
    // context
    private Context				context;
    /**
     * Receives every result, cancel and progress message; they are handled on the thread of its
     * Looper.
     */
    private Handler				handler;

    private int 				appId;
    private int					productId;
    private int 				moduleId;
    /**
     * Its only effect is the extra so=1 parameter on gsa2 session requests.
     */
    private boolean				isDutchBuild = false;

    public ServerClient(Context context, boolean useAlternateUrl, Handler handler) throws GeometryException, MalformedURLException
    {
        // The other constructor runs first, so serverBaseUrl is already known when the alternate
        // address is chosen.
        this(context, handler);
        
        // The server base url setting, when set, stands for both addresses.
        if (useAlternateUrl)
            url = new URL(serverBaseUrl != null ? serverBaseUrl : new String(Decoder.decode(encodedAltUrl)));
    }

    public ServerClient(Context context, Handler handler) throws GeometryException, MalformedURLException
    {
        this.handler = handler;
        this.context = context;
        
        // get current appId
        appId = context.getResources().getInteger(Resources2.Integers.appid);

        // get current productId
        productId = context.getResources().getInteger(Resources2.Integers.pid);

        // get current moduleId
        moduleId = context.getResources().getInteger(Resources2.Integers.module);
        
        // Compares against another integer resource, so the flag depends on the build's resources,
        // not on a setting.
        if (appId == context.getResources().getInteger(Resources2.Integers.DKW_NEDERLAND_BINNEN))
            isDutchBuild = true;

        // decode the server url, unless the server base url setting points elsewhere
        serverBaseUrl = AppSettings.getInstance().getServerBaseUrl();
        // With no server base URL setting the encoded default is decoded; with one set, that
        // string is used as is, and a malformed value throws MalformedURLException to the caller.
        String u = serverBaseUrl != null ? serverBaseUrl : new String(Decoder.decode(encodedUrl));
        url = new URL(u);
        uri = Uri.parse(u);
    }

    /**
     * cancel(true) may interrupt the background thread; AsyncTask then calls onCancelled instead
     * of onPostExecute, so the handler gets 98 rather than a result.
     */
    public void cancelTask()
    {
        if (task != null)
            task.cancel(true);
    }
    
    /**
     * Sends command gwd with package name and version code. Like the other request methods, it
     * returns -1 when the connection can't be opened or the package info is missing, and otherwise
     * 0 once the task has started; the server's answer arrives later through the handler.
     */
    public int requestGwd()
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        // The same null check follows in every request method; executeTask would also refuse a
        // null connection.
        if (connection == null)
            return -1;

        // start request
        startRequest("gwd");

        // get current packageName
        String packageName = context.getPackageName();

        // get packageVersion
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            // The numeric version code, not the version name, is what goes into the version
            // parameter.
            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // add more params
        appendParam("ft", "1");
        appendParam("pn", packageName);     // package-name
        appendParam("pv", packageVersion);  // package-version
        appendParam("cf", "1");

        // start task
        executeTask(false);

        return 0;
    }

	/**
	 * Starts a session for an email and password (command gsa2), adding the user id from the
	 * ActivationManager as gid.
	 */
	public int requestSessionByEmail(ActivationManager activationManager, String email, String password)
	{
        try
        {
            // open connection
            connection = openConnection();
        }
		catch (IOException e)
		{
			return -1;
		}

        if (connection == null)
            return -1;

        // start request
        startRequest("gsa2");

        // get current packageName
        String packageName = context.getPackageName();

        // get a package version
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e) { return -1; }

        String googleId = activationManager.getUserId();

        // dutch build
        if (isDutchBuild)
            appendParam("so", "1");

        // set params
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("fpw", "1");
        appendParam("an", packageName);
        appendParam("av", packageVersion);
        appendParam("acs", accessCode);
        appendParam("gid", googleId);           // google-id

		executeTask(false);

        return 0;
	}
    
    /**
     * Command bac2 authenticates with the stored email and password and sends the device key as
     * hw, plus the stored activation code when there is one.
     */
    public int requestBacSession(String userId, ActivationManager activationManager)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("bac2");

        String email = activationManager.getEmail();
        String password = activationManager.getPassword();
        // A new DeviceId reuses the static UUID, so this key matches the one sent by the other
        // requests.
        String deviceId = new DeviceId(context).toFormattedId();

        // get current package name
        String packageName = context.getPackageName();

        // get packageVersion
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // The stored value must not be null, since isEmpty is called on it directly.
        String storedCode = activationManager.getStoredValue(packageName, deviceId);
        String activationCode = "";
        String pid2 = String.valueOf(appId);

        if (!storedCode.isEmpty())
        {
            // stored code = code_pid
            String[] codes = storedCode.split("_");
            // The value is stored as code_pid, so "ABC_1234" gives act=ABC and pid=1234. A value
            // without exactly one underscore is ignored, leaving pid as this app's id and adding
            // no act parameter.
            if (codes.length == 2)
            {
                activationCode = codes[0];
                pid2 = codes[1];
            }
        }

        // set params
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("uid", userId);
        appendParam("an", packageName);
        appendParam("av", packageVersion);
        appendParam("acs", accessCode);
        appendParam("hw", deviceId);            // hardware-id
        appendParam("pid", pid2);

        // add activation code
        if (activationCode.length() > 0)
            appendParam("act", activationCode);

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Command asa asks about the listed products for the account on this device; appIds is a ';'
     * list of pid_mod or pid_mod_style items.
     */
    public int requestActivations(String email, String password, String appIds)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("asa");

        String deviceId = new DeviceId(context).toFormattedId();

        // get current packageName
        String packageName = context.getPackageName();

        // get packageVersion
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // create nested array
        String[] appIdItems = appIds.split(";"); // list of prod-id & module pairs

        // set global parameters
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("fpw", "1");
        appendParam("an", packageName);
        appendParam("av", packageVersion);
        appendParam("acs", accessCode);
        appendParam("hw", deviceId);         // hardware-id
        appendParam("ed", "2");
        // prc counts the items, so the indexed fields run from pid0 to pid(prc-1).
        appendParam("prc", String.valueOf(appIdItems.length));

        // loop through activation codes
        for (int i = 0; i < appIdItems.length; ++i)
        {
            // "100_1;200_2_5" gives pid0=100, mod0=1, act0=, pid1=200, mod1=2, sty1=5, act1=.
            // Every item needs at least two parts, otherwise codes[1] throws
            // ArrayIndexOutOfBoundsException to the caller.
            String[] codes = appIdItems[i].split("_");

            // set activation parameters
            appendParam("pid" + String.valueOf(i), String.valueOf(codes[0])); // product id
            appendParam("mod" + String.valueOf(i), String.valueOf(codes[1])); // module id

            // optional style
            if (codes.length == 3)
                appendParam("sty" + String.valueOf(i), String.valueOf(codes[2])); // style

            // empty activation code
            appendParam("act" + String.valueOf(i), "");
        }

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Command gaf asks for file access for one product and module with the given activation code.
     */
    public int requestFileAccess(String email, String password, int productId, int moduleId, String activationCode)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("gaf");

        String deviceId = new DeviceId(context).toFormattedId();

        // get current package name
        String packageName = context.getPackageName();

        // get a package version
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // add more params
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("fpw", "1");
        appendParam("an", packageName);
        appendParam("av", packageVersion);
        appendParam("acs", accessCode);
        appendParam("hw", deviceId);         // hardware-id
        appendParam("pid", String.valueOf(productId));
        appendParam("mod", String.valueOf(moduleId));
        appendParam("act", activationCode);

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Command cca sends every stored activation code with its product and module, indexed from 0,
     * followed by the account and device parameters.
     */
    public int requestCachedCharts(ActivationManager activationManager)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("cca");

        // With no codes the method returns 0 after the connection was opened and startRequest ran,
        // but no task starts and the handler gets no message.
        int activationsCount = activationManager.getCodeCount();

        // skip server lookup if there are no activation codes
        if (activationsCount == 0)
            return 0;

        String email = activationManager.getEmail();                 // activation email
        String password = activationManager.getPassword();           // activation password

        String deviceId = new DeviceId(context).toFormattedId();

        // get current package name
        String packageName = context.getPackageName();

        // get a package version
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // One object is reused: loadActivationCode overwrites it for each index, and its fields
        // are copied into postData before the next load.
        ActivationManager.ActivationCode activationCode = new ActivationManager.ActivationCode();
        int parameterCount = 0;

		for (int i = 0; i < activationsCount; ++i)
        {
			activationManager.loadActivationCode(i, activationCode);

			// add activation parameters
            parameterCount++;
            appendParam("pid" + String.valueOf(i), String.valueOf(activationCode.productId));
            appendParam("mod" + String.valueOf(i), String.valueOf(activationCode.moduleId));
            appendParam("act" + String.valueOf(i), activationCode.code);            
        }

        // skip server lookup if there are no valid parameters
        if (parameterCount == 0)
            return 0;

		// add more params
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("fpw", "1");
        appendParam("an", packageName);         // package-name
        appendParam("av", packageVersion);      // package-version
        appendParam("acs", accessCode);         // access code
        appendParam("hw", deviceId);            // hardware-id (derived from unique phone identifier)
        appendParam("ed", "2");
        // prc equals the number of indexed pid/mod/act triples appended above.
        appendParam("prc", String.valueOf(parameterCount));     // product-count

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Command re3 sends the registration fields, with the newsletter choice as nl=1 or 0; unlike
     * the other requests it sends no device key or package data.
     */
    public int requestRegistration(String email, String password, String firstName, String lastName, String street, String streetNumber,
                                   String postCode, String city, String country, String phoneNumber, boolean subscribe)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("re3");

        // add params
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("fn", firstName);
        appendParam("ln", lastName);
        appendParam("st", street);
        appendParam("sn", streetNumber);
        appendParam("pc", postCode);
        appendParam("ci", city);
        appendParam("co", country);
        appendParam("pn", phoneNumber);
        appendParam("nl", (subscribe) ? "1" : "0");
        appendParam("sw", "1");

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Command gfd downloads one file for an activated product into fileName plus .tmp, which this
     * class never renames. Progress arrives as message 99. The flag passed to executeTask is true
     * only for a positive expected size and goes on to MediaFile.openOutput, while the download
     * branch itself is chosen by requestType.
     */
    public int requestFileDownload(ActivationManager activationManager, int productId, int moduleId, String activationCode, String fileName, long sizeBytes)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("gfd");

        String deviceId = new DeviceId(context).toFormattedId();

        // get current packageName and package version
        String packageName = context.getPackageName();
        String packageVersion = "";
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            int versionCode = info.versionCode;
            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        String email = activationManager.getEmail();                 // activation email
        String password = activationManager.getPassword();           // activation password

        // add more params
        appendParam("em", email);
        appendParam("pw", password);
        appendParam("an", packageName);     // package-name
        appendParam("av", packageVersion);  // application-version
        appendParam("acs", accessCode);     // access code
        appendParam("hw", deviceId);        // hardware-id (derived from unique phone identifier)

        appendParam("pid", String.valueOf(productId));
        appendParam("mod", String.valueOf(moduleId));
        appendParam("act", activationCode);      // activation code

        appendParam("fn", fileName);        // filename
        appendParam("fs", String.valueOf(sizeBytes));       // file-size in bytes

        // get output file's storage dir
        ChartStorage chartStorage = ChartStorage.getInstance();
        // Product 899000 is routed by module: module 1 goes to the tides folder under the external
        // files dir and any other module to the ActivationManager network path; all other products
        // go to the chart folder.
        MediaFile outputDir;

        // special case: tides are stored in their own directory
		if (productId == 899000)
		{
            if (moduleId == 1)
            {
                outputDir = new MediaFile(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/"));
            }
            else
            {
                outputDir = new MediaFile(new File(activationManager.getNetworkPath(context, false)));
            }
        }
        else
        {
            outputDir = chartStorage.getChartDir();
        }

        // request file storage
        outputFile = new MediaFile(outputDir, fileName + ".tmp");

        // start task by downloading file
        executeTask(sizeBytes > 0);

        return 0;
    }

    /**
     * Command gwi downloads a file without account data; only product 899000 with module 2 is
     * handled.
     */
    public int requestWebDownload(int productId, int moduleId, String fileName, long sizeBytes)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("gwi");

        // get current packageName
        String packageName = context.getPackageName();

        // get packageVersion
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // add more params
        appendParam("ft", "1");
        appendParam("pn", packageName);     // package-name
        appendParam("pv", packageVersion);  // package-version
        appendParam("fn", fileName);
        appendParam("fs", String.valueOf(sizeBytes));

        // get dir where to store the downloaded file
        if (productId == 899000 && moduleId == 2)
        {
            // The ActivationManager singleton supplies the target folder here because this method
            // takes no manager argument.
            ActivationManager activationManager = ActivationManager.getInstance();
            String dir = activationManager.getNetworkPath(context, false);
            MediaFile outputDir = new MediaFile(new File(dir));

            // request file storage
            outputFile = new MediaFile(outputDir, fileName + ".tmp");

            // start task
            executeTask(sizeBytes > 0);

            return 0;
        }

        // For any other product and module the body has been built, but no task starts and the
        // handler gets no message.
        return -1;
    }

    /**
     * Command csa links the account to this device; pid and mod come from this app's resources,
     * not from any argument.
     */
    public int requestSetAccount(String userId, String email, String password, String activationCode)
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("csa");

        String deviceId = new DeviceId(context).toFormattedId();

        // get current packageName
        String packageName = context.getPackageName();

        // get packageVersion
        String packageVersion = "";
        int versionCode = -1;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

            packageVersion = String.valueOf(versionCode);
        }
        catch (NameNotFoundException e)
        {
            return -1;
        }

        // set params
        appendParam("uid", userId);
        appendParam("hw", deviceId);            // hardware-id
        appendParam("an", packageName);
        appendParam("av", packageVersion);
        appendParam("acs", accessCode);
        appendParam("pid", String.valueOf(productId));
        appendParam("mod", String.valueOf(moduleId));

        appendParam("em", email);
        appendParam("pw", password);
        appendParam("act", activationCode);

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Command gtf, sent with no other parameters.
     */
    public int requestTariffList()
    {
        try
        {
            // open connection
            connection = openConnection();
        }
        catch (IOException e)
        {
            return -1;
        }

        if (connection == null)
            return -1;

        // start request
        startRequest("gtf");

        // start task
        executeTask(false);

        return 0;
    }

    /**
     * Public, yet it sends the body built by the last startRequest and appendParam calls, so it
     * belongs at the end of a request method. AsyncTask.execute has to be called from the main
     * thread.
     */
    public void executeTask(boolean isFileDownload)
    {
        try
        {
            task = new PostTask(outputFile, isFileDownload);
            task.execute(postData);

            // post data holds credentials, so only the request type is logged
            Log.d("POSTDATA", "POSTDATA: " + requestType);
        }
        catch (Exception e)
        {
            // Reached when PostTask refuses a null connection or execute fails; the handler then
            // gets no message.
            Log.e("StChartCheckTask", "Exception: " + e.getMessage());
        }
    }

    /**
     * ASYNCHRONOUS REQUEST TASK
     */
    private class PostTask extends AsyncTask<String, Integer, String>
    {
        private boolean isFileDownload = false;
        /**
         * The task keeps its own outputFile, so a later startRequest clearing the outer field
         * doesn't affect a running download.
         */
        private MediaFile outputFile = null;

        /**
         * Fails when no connection is open, which makes executeTask log the error instead of
         * starting.
         */
        public PostTask() throws Exception
        {
            if (connection == null)
                throw new Exception("mClient cannot be null");
        }

        public PostTask(MediaFile outputFile, boolean isFileDownload) throws Exception
        {
            this();

            this.isFileDownload = isFileDownload;
            this.outputFile = outputFile;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on the background thread; its string, whose first line is the code, goes to
            // onPostExecute or, after a cancel, to onCancelled.
            return postRequest(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the main thread, and only when the task wasn't cancelled.
            sendResultMessage(result);
        }

        @Override
        protected void onCancelled(String result)
        {
            // Both cancel callbacks send a bare message 98, discarding any partial result.
            sendCancelMessage(result);
        }

        @Override
        protected void onCancelled()
        {
            Message msg = handler.obtainMessage(98);
            handler.sendMessage(msg);
        }

        protected String postRequest(String... params)
        {
            // set timeout in milliseconds
            int responseCode = 200;
            // 12 s to connect and 30 s between reads; the timeouts must be set before
            // getOutputStream opens the connection.
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);

            // write post parameters
            try
            {
                // Opening the output stream connects, so host and timeout failures show up in this
                // block.
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(params[0]);
                outputStream.flush();
                outputStream.close();
            }
            catch (SocketTimeoutException e)
            {
                // A newline follows 97 so sendResultMessage can parse it as the code.
                return String.valueOf(97) + "\n";
            }
            catch (UnknownHostException e)
            {
                return String.valueOf(97) + "\n";
            }
            catch (IOException e)
            {
                Log.e("StChartCheckTask", "IOException: " + e.getMessage());
                // There is no newline here, yet sendResultMessage still yields -1, because a
                // missing separator leaves its default.
                return String.valueOf(-1);
            }

            // read result
            try
            {
                // check HTTP response code
                responseCode = connection.getResponseCode();
                // Any HTTP status other than 200 becomes code -1 without reading the body.
                if (responseCode != HttpURLConnection.HTTP_OK)
                    return String.valueOf(-1);

                // start chart file download
                InputStream is = connection.getInputStream();

                // download file
                if (requestType.equals("gfd") || requestType.equals("gwi"))
                {
                    // Content-Length minus the two status bytes is the file size used for
                    // percentages; a missing or non-numeric header throws and ends up as -1
                    // through the catch below.
                    long headerLength = Long.parseLong(connection.getHeaderField("Content-Length")) - 2;
                    BufferedInputStream input = new BufferedInputStream(is);
                    byte[] result = new byte[2];
                    input.read(result);
                    // The body starts with a two-byte status: "0\n" means the file follows, and
                    // any other two bytes, such as "5\n", are returned as they are and become code
                    // 5.
                    String sResult = new String(result, "US-ASCII");

                    // errorcode?
                    if (sResult.compareTo("0\n") != 0)
                        return sResult;

                    // open output stream
                    OutputStream output = outputFile.openOutput(context, isFileDownload);

                    try
                    {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count = 0;

                        Message message;
                        Bundle bundle;

                        // On cancel the loop stops, the finally block still closes both streams,
                        // and AsyncTask reports the cancel instead of this result.
                        while ((count = input.read(data)) != -1)
                        {
                            // cancelled while downloading?
                            if (isCancelled())
                                break;

                            total += count;

                            // With headerLength 2000 and total 500 this gives 25; a zero
                            // headerLength makes the float division infinite, so Math.round yields
                            // Integer.MAX_VALUE.
                            int percentage = Math.round(((float) total / headerLength) * 100.0f);
                            // Progress message 99 carries the percentage in arg1 and the byte
                            // count under "total"; it is sent before the chunk is written.
                            message = handler.obtainMessage(99, percentage, 0);

                            bundle = new Bundle();
                            bundle.putLong("total", total);
                            message.setData(bundle);

                            // send progress message
                            handler.sendMessage(message);

                            // write output
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                    finally
                    {
                        // Closing in finally runs even when a write fails; that exception then
                        // reaches the outer catch and the result is -1.
                        output.close();
                        input.close();
                    }

                    // On success this is "0\n", so the handler gets code 0 with an empty
                    // CheckData.
                    return sResult;
                }
                // script call 'regular' reply
                else
                {
                    // read result from server
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuffer result = new StringBuffer();
                    String line;

                    while ((line = rd.readLine()) != null)
                    {
                        result.append(line);
                        result.append('\n');
                    }

                    rd.close();

                    return result.toString();
                }
            }
            catch (Exception e)
            {
            }

            // Reached through the empty catch above, so any parse, stream or file error becomes
            // code -1.
            return String.valueOf(-1);
        }

        // CANCELLED MESSAGE
        protected void sendCancelMessage(String result)
        {
            Message msg = handler.obtainMessage(98);
            handler.sendMessage(msg);
        }

        // RESULT MESSAGE
        protected void sendResultMessage(String result)
        {
            // "0\nabc\n" sends code 0 with CheckData "abc"; "3\n" sends 3 with no data; "x\n" or a
            // reply without a newline sends -1.
            int separator = result.indexOf('\n');
            int errorCode = -1;

            // the result starts with the error code on its own line
            if (separator > -1)
            {
                try
                {
                    errorCode = Integer.parseInt(result.substring(0, separator));
                }
                catch (NumberFormatException e)
                {
                }
            }

            Message msg = handler.obtainMessage(errorCode);

            // Only success carries data; every other code is sent as an empty message.
            if (errorCode == 0)
            {
                Bundle bundle = new Bundle();
                // trim drops the trailing newline added while the lines were read.
                bundle.putString("CheckData", result.substring(separator + 1).trim()); // errorcode was prepended
                msg.setData(bundle);
            }

            handler.sendMessage(msg);
        }
    }

    /**
     * Must open each request: it replaces the previous body, so parameters appended before it are
     * lost, and it makes c the first field.
     */
    private void startRequest(String type)
    {
        requestType = type;

        postData = "";
        outputFile = null;

        appendParam("c", requestType);
    }

    /**
     * Keys go in as they are, while values are UTF-8 form-encoded, so "a b@c" becomes "a+b%40c". A
     * null or empty value still adds "key=" with nothing after it.
     */
    private void appendParam(String key, String value)
    {
        // append &
        if (postData.length() > 0)
            postData += "&";

        // encode value
        try
        {
            postData += key + "=";

            if (value != null && !value.isEmpty())
                postData += URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }
    
    private HttpURLConnection openConnection() throws IOException
    {
        // Each call gives a new connection to url that isn't connected yet; it connects when
        // postRequest opens the output stream.
        HttpURLConnection result = (HttpURLConnection) url.openConnection();
      
        result.setRequestMethod("POST");
        result.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput lets postRequest write the form body.
        result.setDoOutput(true);
        result.setUseCaches(false);

        return result;
    }
}
