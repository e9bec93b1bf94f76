/*
 * Builds an HTTP request for a described API call, sends it to the fixed API host and wraps the
 * outcome in an APIResponse. The form send puts parameters in the query string for GET or in a
 * UTF-8 form body for POST. The file send uses the file as a PNG body, and the short send
 * delegates with an empty list. Calls flagged auth also get the access key and an MD5 validator as
 * headers. Request, Response and Validator are instance fields that each send overwrites.
 */
package velvitix.onesixfun.api;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.app.Sys;
import velvitix.onesixfun.utils.Utility;

public class APIRequest {
    private HttpClient      Client;
    private HttpHost        Host;
    private HttpRequest     Request;
    private APIResponse     Response;
    private String          Validator;

    {
        // Runs before any constructor, so each instance has its own client and target host.
        Client         = new DefaultHttpClient();
        Host           = new HttpHost(API.API_HOST, API.API_PORT);
    }

    public APIRequest()
    {

    }

    public APIResponse send(API.APICall Call, String accesskey)
    {
        return send(Call, new ArrayList<BasicNameValuePair>(), accesskey);
    }

    public APIResponse send(API.APICall Call, List<BasicNameValuePair> params, String accesskey)
    {
        // With no network nothing is built or sent, and the caller gets NETWORK_UNAVAILABLE.
        if(!Sys.hasNetwork())
        {
            Response = new APIResponse(API.APIResult.NETWORK_UNAVAILABLE);
        }
        else
        {
            if (Call.method.compareToIgnoreCase("get") == 0) {
                StringBuilder uri = new StringBuilder();
                uri.append(Call.path);
                if (params.size() > 0) {
                    uri.append("?");
                    try {
                        for (BasicNameValuePair param : params) {
                            // Only values are encoded. For example, a="1" and b="x y" give
                            // path?a=1&b=x+y once the trailing ampersand is trimmed below.
                            uri.append(param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
                            uri.append("&");
                        }
                    } catch (Exception e) {
                        Utility.HandleExp(e);
                    }
                }
                String url = uri.toString();
                if (url.endsWith("&")) {
                    url = url.substring(0, url.length() - 1);
                }
                Request = new HttpGet(url);
            } else if (Call.method.compareToIgnoreCase("post") == 0) {
                Request = new HttpPost(Call.path);
                try {
                    ((HttpPost) Request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch (Exception e) {
                    Utility.HandleExp(e);
                }
            }

            if (Call.auth) {
                StringBuilder sb = new StringBuilder();
                if (Call.auth) {
                    // The hash input is the secret, then each parameter value in list order with
                    // no names or separators, then the access key. Values "5" and "hi" with key k
                    // give the secret followed by 5hik, so parameter order changes the hash.
                    sb.append(API.API_SECRETE);
                    for (BasicNameValuePair param : params) {
                        sb.append(param.getValue());
                    }
                    sb.append(accesskey);
                }
                Validator = Utility.MakeMD5(sb.toString());
                Request.setHeader("AuthorizationToken", accesskey);
                Request.setHeader("ValidationString", Validator);
            }

            try {
                // Any exception during execution becomes FAILED; HTTP status codes are judged by
                // APIResponse.
                Response = new APIResponse(Client.execute(Host, Request));
            } catch (Exception e) {
                Utility.HandleExp(e);
                Response = new APIResponse(API.APIResult.FAILED);
            }
        }

        return Response;
    }

    public APIResponse send(API.APICall Call, File file, String accesskey)
    {
        if(!Sys.hasNetwork())
        {
            Response = new APIResponse(API.APIResult.NETWORK_UNAVAILABLE);
        }
        else
        {
            try {
                FileEntity entity = new FileEntity(file, "image/png");

                Request = new BasicHttpEntityEnclosingRequest(Call.method, Call.path);
                ((BasicHttpEntityEnclosingRequest) Request).setEntity(entity);
            } catch (Exception e) {
                Utility.HandleExp(e);
            }

            if (Call.auth) {
                // There are no parameter values here, so the validator covers only the secret and
                // the access key.
                Validator = Utility.MakeMD5(API.API_SECRETE + accesskey);
                Request.setHeader("AuthorizationToken", accesskey);
                Request.setHeader("ValidationString", Validator);
            }

            try {
                Response = new APIResponse(Client.execute(Host, Request));
            } catch (Exception e) {
                Utility.HandleExp(e);
                Response = new APIResponse(API.APIResult.FAILED);
            }
        }

        return Response;
    }
}
