/*
 * Runs one HTTP POST to a service URL on a background thread and decodes the reply as a
 * JSONServiceResponse. Callers add name and value pairs with addPOST, then call execute with the
 * URL; the pairs are sent both as query parameters and as a form body. Constructors that take a
 * message show a progress dialog during the request. A callback, when given, runs on the main
 * thread only for replies without an error, and errors are shown as a toast after the request.
 */
package com.welmetix.abacusorderman.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welmetix.abacusorderman.interfaces.JSONTaskCallback;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asynchronous task used to connect to JSON services
 */
public class JSONServiceTask extends AsyncTask<String, String, JSONServiceResponse>
{
    private Context context;
    private Gson GSON;

    private InputStream inputStream = null;

    /**
     * Created fresh in onPreExecute and returned, filled with an error, whenever no reply is
     * parsed.
     */
    private JSONServiceResponse result;
    private JSONTaskCallback callback;

    private ProgressDialog progressDialog;
    private ArrayList<NameValuePair> post;

    public JSONServiceTask (Context context)
    {
        this.context = context;
        GSON = new Gson();
        post = new ArrayList<NameValuePair>();
    }

    public JSONServiceTask (Context context, String message)
    {
        this(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
    }

    /**
     * This needs the dialog from the message constructor, because setCancelable is called on it
     * right away.
     */
    public JSONServiceTask (Context context, String message, boolean cancellable)
    {
        this(context,message);
        progressDialog.setCancelable(cancellable);
    }

    public JSONServiceTask (Context context, JSONTaskCallback callback, String message)
    {
        this(context, message);
        this.callback = callback;
    }

    public JSONServiceTask (Context context, JSONTaskCallback callback, String message, boolean cancellable)
    {
        this(context, callback, message);
        progressDialog.setCancelable(cancellable);
    }

    public void addPOST (String name, String value)
    {
        post.add(new BasicNameValuePair(name, value));
    }

    /**
     * A non-String value is sent as its Gson JSON text; a String argument picks the overload above
     * and is sent as it is.
     */
    public void addPOST (String name, Object value)
    {
        post.add(new BasicNameValuePair(name, GSON.toJson(value)));
    }

    private String postAsString ()
    {
        ArrayList<String> pair = new ArrayList<String>();

        try
        {
            for (NameValuePair nvp : post)
            {
                pair.add(nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "utf-8"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Example: Task=Ping and Ident "A B" give Task=Ping&Ident=A+B, because URLEncoder turns
        // the space into a plus.
        return TextUtils.join("&", pair.toArray(new String[pair.size()]));
    }

    private String getFullURL (String base)
    {
        Uri.Builder URL = Uri.parse(base).buildUpon();

        try
        {
            for (NameValuePair nvp : post)
            {
                // Uri.Builder encodes each name and value, and the pairs are added after any query
                // the base URL already has.
                URL.appendQueryParameter(nvp.getName(), nvp.getValue());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return URL.build().toString();
    }

    @Override
    protected void onPreExecute()
    {
        result = new JSONServiceResponse();

        if (progressDialog != null)
        {
            progressDialog.show();
            // Cancelling the dialog cancels the task with interrupt allowed; AsyncTask then calls
            // onCancelled instead of onPostExecute, so no toast or callback follows.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                JSONServiceTask.this.cancel(true);
                }
            });
        }
    }

    @Override
    protected JSONServiceResponse doInBackground(String... params)
    {
        if (params.length > 0)
        {
            String URL = params[0];
            String fullURL = getFullURL(URL);
            Log.e("ASP Request", fullURL);


            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(fullURL);

                // The same pairs also go into a form-encoded body, so the server can read them
                // from either place.
                httpPost.setEntity(new UrlEncodedFormEntity(post));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String response = "";

                    // readLine strips line breaks, so the reply text is joined without them.
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        response += line;
                    }

                    inputStream.close();

                    // Plain Gson keeps Data as a raw JsonElement. JSONService later converts it
                    // with its date-aware Gson.
                    // An empty body parses to null and is reported as an error.
                    JSONServiceResponse parsed = GSON.fromJson(response, JSONServiceResponse.class);
                    if (parsed != null) return parsed;
                    result.setError("Empty reply from the service!");
                }
                else
                {
                    result.setError("Could not connect to Abacus® ASP service!");
                }
            }
            catch (Exception ex)
            {
                // Any network or parse failure stores the exception message as the error text.
                result.setError(ex.getMessage());
            }
        }
        else
        {
            // No URL was passed to execute, so nothing is requested.
            result.setError("Tesk URL not provided!");
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONServiceResponse result)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        // An error parsed from the service's own reply is shown the same way as a local failure.
        if (result.HasError)
        {
            Toast.makeText(context, result.Error, Toast.LENGTH_LONG).show();
        }

        if (!result.HasError)
        {
            if (callback != null)
                callback.run(result);
        }
    }
}
