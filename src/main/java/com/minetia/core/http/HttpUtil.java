/*
 * Sends blocking HTTP requests (GET, raw-body POST, and two kinds of multipart upload) and reports
 * each outcome as an int code, while leaving details in instance fields. The status, last
 * exception and response text go into status, e and responseStr, which callers read through the
 * getters after the call returns. Each call overwrites these fields, so one instance is meant to
 * serve one request at a time. The map-based methods read their settings from string keys, and the
 * deprecated overloads only pack their arguments into such a map before delegating. A 2xx response
 * body is either decoded into responseStr or streamed to a file, with responseStr then holding
 * "true" or "false".
 */
package com.minetia.core.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.FileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class HttpUtil {
    /**
     * Log tag used by logs(), and by httpGet when it catches a general Exception.
     */
    private static String TAG = "Core_HttpUtil_数据请求";
    /**
     * Static switch checked by logs(); while true, every verbose log line in this class is
     * written, including full response bodies.
     */
    private static boolean debug = true;
    /**
     * Last HTTP response code seen by httpPost, httpGet, httpGetResultDirect or httpFormPostFile;
     * httpFormPostFileWithProgress does not change it.
     */
    private int status;
    /**
     * Last exception recorded by a failing call; the success paths do not clear it, so it can
     * still hold an error from an earlier request.
     */
    private Exception e;
    /**
     * Response text from the last request, a file-write result ("true"/"false"), or exception text
     * after a failed multipart upload.
     */
    private String responseStr;

    /**
     * Packs the arguments into the key map read by httpPost(HashMap), with timeOut in seconds, and
     * returns that method's code unchanged.
     */
    @Deprecated
    public int httpPost(String urlAddr, String content, String contentType, int timeOut, String storePath) {
        HashMap<String, Object> params = new HashMap();
        params.put("KEY_REQUEST_CONTENT_URL", urlAddr);
        params.put("KEY_REQUEST_TIME_OUT", timeOut);
        params.put("KEY_REQUEST_CONTENT_TYPE", contentType);
        params.put("KEY_REQUEST_DATA", content);
        params.put("KEY_REQUEST_RESPONSE_STOREPATH", storePath);
        return this.httpPost(params);
    }

    /**
     * Returns 0 for a 2xx response, 1 for any other response code, 2 for a malformed URL and 3 for
     * an I/O failure. KEY_REQUEST_TIME_OUT must be present, because unboxing a missing Integer
     * throws NullPointerException, which is not caught here.
     */
    public int httpPost(HashMap<String, Object> params) {
        HttpURLConnection con = null;
        String httpUrl = (String)params.get("KEY_REQUEST_CONTENT_URL");
        int timeOut = (Integer)params.get("KEY_REQUEST_TIME_OUT");
        String contentType = (String)params.get("KEY_REQUEST_CONTENT_TYPE");
        String content = (String)params.get("KEY_REQUEST_DATA");
        String storePath = (String)params.get("KEY_REQUEST_RESPONSE_STOREPATH");
        // Optional list of extra request headers, read under the key spelled exactly as shown.
        ArrayList<NameValuePair> additional = (ArrayList<NameValuePair>) params.get("KEY_REQUEST_PROPERTY_ADDTIONAL");

        // Empties the caller's map once every value has been read, so a caller that wants to reuse
        // the map must fill it again.
        params.clear();
        InputStream in;
        try {
            URL url = new URL(httpUrl);
            con = (HttpURLConnection)url.openConnection();
            this.logs("连接服务器 "+httpUrl);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", contentType);
            con.setRequestProperty("Charset", "utf-8");
            // Each pair becomes a request header; setRequestProperty replaces an earlier value
            // with the same name, so for duplicate names the last pair wins.
            if (!BaseUtils.isNullOrEmpty(additional)) {
                Iterator iterator = additional.iterator();

                while(iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair)iterator.next();
                    con.setRequestProperty(pair.getName(), pair.getValue());
                }
            }
            // The timeout is given in seconds and applied to both connect and read, e.g. 15
            // becomes 15000 ms.
            int out = timeOut * 1000;
            con.setConnectTimeout(out);
            con.setReadTimeout(out);
            // The body must be written and closed before getResponseCode, because asking for the
            // response code is what completes the request.
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(content.getBytes("utf-8"));
            dos.flush();
            dos.close();
            this.logs("发送数据");
            this.status = con.getResponseCode();
            this.logs("获取到ResponseCode:"+con.getResponseCode()+"responseMsg:"+con.getResponseMessage()+httpUrl);
            // Integer division groups codes by class, e.g. 204/100 = 2 is success, while 404/100 =
            // 4 returns 1.
            if(this.status/100==2) {
                in = con.getInputStream();
                if(TextUtils.isEmpty(storePath)) {
                    this.setResponseStr(this.convertStreamToString(in,httpUrl));
                } else {
                    this.setResponseStr(this.writeStreamToFile(in, storePath));
                }

                return 0;
            } else {
                this.logs("url's response code is " + this.status);
                return 1;
            }
        }catch(MalformedURLException e){
            e.printStackTrace();
            this.setE(e);
            return 2;
        }catch (IOException e) {
            e.printStackTrace();
            this.setE(e);
            return 3;
        }
    }

    /**
     *
     * @param ulrAddress  url地址
     * @param httpPostContent 发送内容，可以为空
     * @param timeOut    超时时间，秒级
     * @param fileUploadList 传送文件的列表
     * @param listener 上传进度回调
     */
    @Deprecated
    public int httpFormPostFileWithProgress(String ulrAddress, String httpPostContent, int timeOut, List<Map<String, Object>> fileUploadList, httpUtilListener listener) {
            // Builds the map for the map-based overload and leaves out a content type, extra
            // headers and a store path.
            HashMap parames = new HashMap();
            parames.put("KEY_REQUEST_CONTENT_URL", ulrAddress);
            parames.put("KEY_REQUEST_TIME_OUT", timeOut);
            parames.put("KEY_REQUEST_DATA", httpPostContent);
            parames.put("KEY_REQUEST_FORM_UPLOADS", fileUploadList);
            return this.httpFormPostFileWithProgress(parames, listener);
    }

    /**
     * Writes a multipart/form-data body by hand and reports progress to the listener. Returns 0
     * when the first response line was read and 1 if any exception occurred; in both cases
     * responseStr is set from ref.responseStr at the end. Only the connect timeout is set on this
     * connection.
     */
    public int httpFormPostFileWithProgress(HashMap<String, Object> params, httpUtilListener listener) {
        String url = (String)params.get("KEY_REQUEST_CONTENT_URL");
        int timeOut = (Integer)params.get("KEY_REQUEST_TIME_OUT");
        String contentType = (String)params.get("KEY_REQUEST_CONTENT_TYPE");
        String postContent = (String)params.get("KEY_REQUEST_DATA");
        String storePath = (String)params.get("KEY_REQUEST_RESPONSE_STOREPATH");
        ArrayList<NameValuePair> additional = (ArrayList<NameValuePair>)params.get("KEY_REQUEST_PROPERTY_ADDTIONAL");
        List<Map<String, Object>> fileUploadList = (List<Map<String, Object>>)params.get("KEY_REQUEST_FORM_UPLOADS");

        // Holds the outcome, which the catch block and the end of the method both read.
        HttpUtil.httpRef ref = new HttpUtil.httpRef();
        ref.ref = false;
        ref.status = 2;
        ref.responseStr = null;

        InputStream responseInputStream = null;
        HttpURLConnection conn = null;
        // Fixed boundary marker; every part starts with "--******" followed by CRLF, and the body
        // ends with "--******--".
        String BOUNDARY = "******";
        String BREAK = "\r\n";
        String PREFIX = "--";

        DataOutputStream outStream = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection)requestUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            int timeoutMillis = timeOut * 1000;
            conn.setConnectTimeout(timeoutMillis);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            conn.connect();
            outStream = new DataOutputStream(conn.getOutputStream());
            //记录上传数据
            if(postContent!=null) {
                outStream.writeBytes(PREFIX + BOUNDARY + BREAK);
                outStream.writeBytes("Content-Disposition: form-data; name=\"data\"" + BREAK);
                outStream.writeBytes(BREAK);
                outStream.write(postContent.getBytes("UTF-8"));
                outStream.writeBytes(BREAK);
            }

            // Two passes over the uploads: the first adds up available() of each stream to get the
            // progress denominator, and the second writes the parts.
            if(fileUploadList!=null && !fileUploadList.isEmpty()) {
                long totalSize = 0L;
                Iterator sizeIterator = fileUploadList.iterator();

                while(sizeIterator.hasNext()) {
                    Map upload = (Map)sizeIterator.next();
                    // getInputStream is called here and again in the write loop, and this stream
                    // is closed, so the write pass relies on each call returning a stream it can
                    // read.
                    HttpUploadContent uploadContent = (HttpUploadContent)upload.get("KEY_CONTENT_UPLOAD");
                    InputStream sizeStream = uploadContent.getInputStream();
                    if(sizeStream != null) {
                        totalSize += (long)sizeStream.available();
                        sizeStream.close();
                    }
                }

                Iterator uploadIterator = fileUploadList.iterator();

                while(uploadIterator.hasNext()) {
                    Map upload = (Map)uploadIterator.next();
                    HttpUploadContent uploadContent = (HttpUploadContent)upload.get("KEY_CONTENT_UPLOAD");
                    InputStream fileInputStream = uploadContent.getInputStream();
                    Map fileDescription = (Map)upload.get("KEY_CONTENT_FILE_DESCRIPTION");
                    String fileContentType = (String)upload.get("KEY_CONTENT_TYPE");
                    if(fileInputStream != null) {
                        outStream.writeBytes(PREFIX + BOUNDARY + BREAK);
                        String disposition = "";
                        if(fileDescription != null) {
                            String key;
                            // Joins description entries as key="value" pairs separated by "; ".
                            // For example, name→file and filename→a.png give name="file";
                            // filename="a.png", in the map's iteration order.
                            for(Iterator iterator = fileDescription.keySet().iterator(); iterator.hasNext(); disposition = disposition + key + "=\"" + (String)fileDescription.get(key) + "\"") {
                                key = (String)iterator.next();
                                if(disposition.length() != 0) {
                                    disposition = disposition + "; ";
                                }
                            }
                        }

                        outStream.writeBytes("Content-Disposition: form-data; " + disposition + BREAK);
                        if(fileContentType != null) {
                            // The per-part Content-Type header is written only when
                            // KEY_CONTENT_TYPE is present.
                            outStream.writeBytes("Content-Type: " + fileContentType + BREAK);
                        }

                        outStream.writeBytes(BREAK);
                        byte[] buffer = new byte[2048];
                        int bytesRead = 0;

                        try {
                        while(true) {
                            int read = fileInputStream.read(buffer);
                            if(read == -1) {
                                fileInputStream.close();
                                break;
                            }

                            outStream.write(buffer, 0, read);
                            bytesRead += read;
                            if(listener!=null) {
                                // File bytes take up the first 90% of the reported progress, e.g.
                                // 1000 of 2000 bytes gives 1000*0.9/2000 = 0.45. The fixed steps
                                // after the loop then carry it from 0.91 to 1.0.
                                listener.onProgress((double)bytesRead * 0.9D / (double)totalSize);
                            }

                            Thread.sleep(5L);
                        }
                        } finally {
                            fileInputStream.close();
                        }
                    }
                    // CRLF ends the part body before the next boundary; it is written for each
                    // entry, even one with no stream.
                    outStream.writeBytes(BREAK);
                }
            }

            if(listener!=null){
                // From here on, progress advances in fixed steps that mark each stage: closing
                // boundary written, flushed, response opened, reader built, line read.
                listener.onProgress(0.91D);
            }
            //写结束数据--BREAK--------------------------------分割线，表明数据写结束
            outStream.writeBytes(PREFIX + BOUNDARY + PREFIX + BREAK);
            outStream.flush();
            if(listener!=null) {
                listener.onProgress(0.92D);
            }
            //获得服务端响应
            responseInputStream = conn.getInputStream();
            if(listener!=null) {
                listener.onProgress(0.93D);
            }
            BufferedReader readbuffer = new BufferedReader(new InputStreamReader(responseInputStream, "utf-8"));
            if(listener!=null) {
                listener.onProgress(0.94D);
            }
            // Only the first line of the response is kept; any further lines are not read.
            ref.responseStr = readbuffer.readLine();
            if(listener!=null) {
                listener.onProgress(0.98D);
            }
            if(listener!=null) {
                listener.onProgress(1.0D);
            }
            ref.status = 0;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, both responseStr and ref.responseStr hold the exception text, so callers
            // see that text instead of a server reply.
            this.setResponseStr(e.toString());
            ref.responseStr = e.toString();
            this.setE(e);
            ref.status = 1;
        } finally {
            // Cleanup errors are only printed, so they do not change the status already chosen.
            try {
                if(outStream != null) {
                    outStream.close();
                }

                if(conn != null) {
                    conn.disconnect();
                }

                if(responseInputStream != null) {
                    responseInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        this.setResponseStr(ref.responseStr);
        return ref.status;
    }

    /**
     * Sends the optional text as the multipart field "data" through the loopj SyncHttpClient and
     * then waits for a callback to fill ref. Returns 0 for a 2xx response, 1 for other codes
     * passed to onSuccess, 2 for a malformed URL and 3 for any other failure.
     */
    @SuppressLint("NewApi")
    public int httpFormPostFile(String urlAddr, final String httpPostContent, int timeOut, List<Map<String, Object>> files, final httpUtilListener listener) {
        // Shared with the anonymous handler; the wait loop after post() checks ref.ref, which is
        // volatile so that a write from the callback is seen.
        final HttpUtil.httpRef ref = new HttpUtil.httpRef();
        ref.ref = false;
        ref.status = 2;
        ref.responseStr = null;
        final RequestParams params = new RequestParams();
        final AsyncHttpClient client = new SyncHttpClient();
        // Seconds converted to milliseconds for the client timeout.
        client.setTimeout(timeOut * 1000);
        this.logs("请求Url:" + urlAddr);
        //接口需要的参数通过RequestParams传递
        params.setForceMultipartEntityContentType(true);
        if(httpPostContent != null) {
            this.logs("请求体不为空");

            try {
                params.put("data", httpPostContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The handler is bound to the main Looper.
        client.post(urlAddr, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            // The code class is checked again here, so onSuccess still maps a non-2xx code to 1.
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpUtil.this.logs("成功, 状态量:" + statusCode + "\n接受体:" + (responseBody != null ? new String(responseBody) : null));
                HttpUtil.this.status = statusCode;
                if(statusCode / 100 != 2) {
                    ref.status = 1;
                } else {
                    ref.status = 0;
                }

                if(responseBody != null) {
                    ref.responseStr = new String(responseBody);
                } else {
                    ref.responseStr = null;
                }

                // Set last, after status and responseStr, so the waiting loop only ends once both
                // are filled in.
                ref.ref = true;
            }

            // Records the failure code in the instance status and chooses the return value from
            // the error type.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpUtil.this.logs("失败, 状态量:" + statusCode + "\n接受体:" + responseBody + "\nThrowable:" + error);
                HttpUtil.this.status = statusCode;
                // MalformedURLException is rebuilt from the message before it is stored; an
                // IOException is stored as is, and any other error gives 3 without setting e.
                if(error instanceof MalformedURLException) {
                    ref.status = 2;
                    HttpUtil.this.setE(new MalformedURLException(error.getMessage()));
                } else if(error instanceof IOException) {
                    ref.status = 3;
                    HttpUtil.this.setE((IOException) error);
                } else {
                    ref.status = 3;
                }

                if(responseBody != null) {
                    ref.responseStr = new String(responseBody);
                } else {
                    ref.responseStr = null;
                }

                // Releases the wait loop; without this flag, failures would keep the caller
                // waiting.
                ref.ref = true;
            }

            public void onCancel() {
                HttpUtil.this.logs("onCancel");
                super.onCancel();
            }

            // Passes the raw fraction to the listener, e.g. 512 of 2048 bytes gives 0.25; with
            // totalSize 0, the float division gives NaN or Infinity.
            public void onProgress(long bytesWritten, long totalSize) {
                float progress = (float)bytesWritten / (float)totalSize;
                HttpUtil.this.logs("onProgress:" + progress + "bytesWritten:" + bytesWritten + "totalSize:" + totalSize);
                super.onProgress(bytesWritten, totalSize);
                if(listener != null) {
                    listener.onProgress((double)progress);
                }

            }

            public void onRetry(int retryNo) {
                HttpUtil.this.logs("重试:" + retryNo);
                super.onRetry(retryNo);
            }

            public void onStart() {
                HttpUtil.this.logs("开始Post");
                super.onStart();
            }

            public void onFinish() {
                HttpUtil.this.logs("完成Post");
                super.onFinish();
            }
        });
        // 等待回调结束
        while(!ref.ref) {
        }

        this.setResponseStr(ref.responseStr);
        return ref.status;
    }

    /**
     * Encodes the bitmap as PNG into memory and returns a stream over those bytes; for PNG the
     * quality argument of 0 has no effect.
     */
    private InputStream BitmapToInstream(Bitmap bt) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bt.compress(Bitmap.CompressFormat.PNG, 0, bos);
        InputStream inputStream = new ByteArrayInputStream(bos.toByteArray());

        return inputStream;
    }

    /**
     * Returns "image/png" whatever type is passed in.
     */
    private String getContentType(String type) {
        return "image/png";
    }

    /**
     * Returns 0 for 2xx, 1 for other codes, 2 for a malformed URL, 3 for an I/O failure and 4 for
     * any other exception inside the try. The timeout value is unboxed before the try, so a
     * missing timeout throws out of the method.
     */
    public int httpGet(HashMap<String, Object> params) {
        String urlAddr = (String)params.get("KEY_REQUEST_CONTENT_URL");
        int timeOut = (Integer)params.get("KEY_REQUEST_TIME_OUT");
        String storePath = (String)params.get("KEY_REQUEST_RESPONSE_STOREPATH");
        try {
            URL url = new URL(urlAddr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Accept-Charset", "UTF-8");
            int out = timeOut * 1000;
            con.setConnectTimeout(out);
            con.setReadTimeout(out);
            con.setDefaultUseCaches(true);
            this.status = con.getResponseCode();
            // A non-2xx code returns before the body is read, so responseStr keeps its earlier
            // value.
            if(this.status / 100 != 2) {
                this.logs("url\'s response code is " + this.status);
                return 1;
            } else {
                InputStream in = con.getInputStream();
                if(TextUtils.isEmpty(storePath)) {
                    this.setResponseStr(this.convertStreamToString(in, urlAddr));
                } else {
                    this.setResponseStr(this.writeStreamToFile(in, storePath));
                }

                return 0;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.setE(e);
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            this.setE(e);
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "Exception e = " + e);
            this.setE(e);
            return 4;
        }
    }

    /**
     * Packs URL, timeout in seconds and an optional store path into a map for httpGet(HashMap).
     */
    @Deprecated
    public int httpGet(String req_url, int timeout, String storePath) {
        HashMap params = new HashMap();
        params.put("KEY_REQUEST_CONTENT_URL", req_url);
        params.put("KEY_REQUEST_TIME_OUT", timeout);
        params.put("KEY_REQUEST_RESPONSE_STOREPATH", storePath);
        return this.httpGet(params);
    }

    /**
     * Only checks whether the URL answers with 2xx; it disconnects without reading the body, so
     * responseStr is left as it was. The codes are the same as httpPost: 0, 1, 2 or 3.
     */
    public int httpGetResultDirect(String req_url, int timeout, String contentType) {
        try {
            URL url = new URL(req_url);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Accept-Charset", "UTF-8");
            int out = timeout * 1000;
            con.setConnectTimeout(out);
            con.setReadTimeout(out);
            con.setDefaultUseCaches(true);
            con.setRequestMethod("GET");
            if(contentType != null) {
                con.setRequestProperty("Content-type", contentType);
            }

            this.status = con.getResponseCode();
            con.disconnect();
            if(this.status / 100 != 2) {
                this.logs("url's response code is " + this.status);
                return 1;
            }
            return 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.setE(e);
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            this.setE(e);
            return 3;
        }
    }


    /**
     * Two lookup endpoints used in order by isAtHome.
     */
    private static String countryInfoURL="http://ip-api.com/json";
    private static String CountryURL = "http://api.wipmania.com/";
    /**
     * 判断网络是否在家里
     */
    public boolean isAtHome() {
            // The timeout argument is in seconds, so 5 becomes 5000 ms for the connect and the
            // read.
            boolean v = httpGet(countryInfoURL, 5, null)==0;
            // The first service's reply counts only if it contains a countryCode field equal to
            // CN. If that request fails, the second reply is checked for the plain substring CN,
            // and if both fail the result is false.
            if (v) {
                return responseStr.contains("countryCode\":\"CN");
            }
            if (httpGet(CountryURL, 5, null)==0) {
                return responseStr.contains("CN");
            }
            return false;
    }

    /**
     * Decodes the stream as UTF-8 in 1024-char chunks and closes it afterwards. A null stream
     * gives "", and read errors are passed on to the caller.
     */
    private String convertStreamToString(InputStream is,String url) throws IOException{
        String str = "";
        if(is!=null) {
            StringBuilder sb = new StringBuilder(1024);
            char[] temp = new char[1024];
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                int length;
                while ((length = reader.read(temp)) != -1) {
                    sb.append(temp, 0, length);
                }
                str = sb.toString();
            } finally {
                if(is!=null) is.close();
                if(reader!=null) reader.close();
            }
            return str;
        }else{
            return str;
        }
    }

    /**
     * Copies the stream into the file at storePath using a 102400-byte buffer, then closes both
     * streams. It returns the text "true" when the copy completes, "false" for a null stream, and
     * passes any I/O exception on.
     */
    private String writeStreamToFile(InputStream is, String storePath) throws IOException {
        String str = "false";
        if(is!=null) {
            File file = FileUtil.createFileIfNeed(storePath);
            byte[] temp = new byte[1024 * 100];
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);

                int length;
                while ((length = is.read(temp)) != -1) {
                    fos.write(temp, 0, length);
                }
                str = "true";
            } finally {
                if(fos!=null) {
                    fos.flush();
                    fos.close();
                }
                if(is!=null) is.close();

            }

            return str;
        }else{
            return str;
        }
    }

    public String getResponseStr() {
        return this.responseStr;
    }

    /**
     * Also logs the full value, so large bodies end up in the verbose log while debug is on.
     */
    public void setResponseStr(String responseStr) {
        this.logs("设置接收体" + responseStr);
        this.responseStr = responseStr;
    }

    public int getStatus() {
        return this.status;
    }

    public Exception getE() {
        return this.e;
    }

    public void setE(Exception e) {
        this.e = e;
    }

    /**
     * Writes to the verbose log only while the static debug flag is true.
     */
    private void logs(String log) {
        if(debug) {
            Log.v(TAG, log);
        }

    }

    /**
     * Hands the result between callbacks or a try block and the code that returns it. ref marks
     * completion, status holds the code to return and responseStr holds the body or error text.
     */
    class httpRef {
        public volatile boolean ref = false;
        public int status = 0;
        public String responseStr;
    }

    /**
     * Receives progress as a fraction. httpFormPostFileWithProgress scales it into steps that end
     * at 1.0, while httpFormPostFile passes the raw fraction from the library.
     */
    public interface httpUtilListener{
        public void onProgress(double current);
    }
}
