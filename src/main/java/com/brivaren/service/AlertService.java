/*
 * Fetches notification alerts for the installed app version with a blocking OkHttp call and parses
 * the XML reply into Alert objects stored in the static listAlerts. getAlerts returns nothing, so
 * callers read listAlerts after it finishes. The list is reset first and every failure is
 * absorbed. After a network or HTTP error the list stays empty, and after a parse error it keeps
 * the alerts read before that error.
 */
package com.brivaren.service;

import android.content.Context;
import android.util.Log;

import com.brivaren.Constants;
import com.brivaren.lib.model.Alert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlertService {

    /**
     * Replaced with a new list at the start of each getAlerts call, so a reference taken earlier
     * keeps the old alerts.
     */
    public static List<Alert> listAlerts;

    public static void getAlerts(Context context){
        Log.i(Constants.LOG_TAG, "check alert");

        listAlerts = new ArrayList<>();

        Response response;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("https://notify.example/secure/notification").newBuilder();
            // The versionCode of this package, read from PackageManager. A NameNotFoundException
            // lands in the catch below and ends the call with an empty list.
            urlBuilder.addQueryParameter("version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
            urlBuilder.addQueryParameter("club", Constants.APP_NAME_WS);
            urlBuilder.addQueryParameter("language", "fra");
            urlBuilder.addQueryParameter("appOwner", "topmercato");

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();

            // execute() blocks the calling thread until the reply arrives or the call fails.
            response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                // isSuccessful is false outside 200 to 299. The response is closed here because
                // this path never reaches the finally below.
                response.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            ResponseBody responseBody = response.body();

            // This return still passes through the finally, which closes the response.
            if(responseBody == null)
                return;

            InputStream content = responseBody.byteStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(content);

            NodeList nList = doc.getDocumentElement().getElementsByTagName("alert");


            if (nList.getLength() > 0) {
                for (int i = 0; i < nList.getLength(); i++) {
                    Element nNode = (Element) nList.item(i);

                    Element idElement = (Element) nNode.getElementsByTagName("id").item(0);
                    Element messageElement = (Element) nNode.getElementsByTagName("message").item(0);
                    Element linkElement = (Element) nNode.getElementsByTagName("link").item(0);
                    Element dateElement = (Element) nNode.getElementsByTagName("date").item(0);

                    String id = null, message = null, link = null;
                    Date date = null;
                    // id and message are required. A missing element throws NullPointerException,
                    // the empty catch swallows it and the loop ends, so later alerts are dropped
                    // as well.
                    id = idElement.getFirstChild().getNodeValue();
                    message = messageElement.getFirstChild().getNodeValue();
                    // text may be split across several child nodes
                    if (messageElement.getChildNodes().getLength() > 1) {
                        // Example: the children text "Goal " and CDATA "at home" yield the message
                        // "Goal at home".
                        Node node = messageElement.getFirstChild().getNextSibling();
                        while (node != null) {
                            message += node.getNodeValue();
                            node = node.getNextSibling();
                        }
                    }
                    if (linkElement != null && linkElement.getFirstChild() != null) {
                        link = linkElement.getFirstChild().getNodeValue();
                        if (linkElement.getChildNodes().getLength() > 1) {
                            Node node = linkElement.getFirstChild().getNextSibling();
                            while (node != null) {
                                link += node.getNodeValue();
                                node = node.getNextSibling();
                            }
                        }
                    }
                    // Empty date text is skipped and leaves date null. Other text goes through the
                    // Date(String) constructor, whose IllegalArgumentException on unparseable text
                    // ends the loop like any other failure.
                    if (dateElement != null && dateElement.getFirstChild() != null && !dateElement.getFirstChild().getNodeValue().equals(""))
                        date = new Date(dateElement.getFirstChild().getNodeValue());

                    Alert alert = new Alert(id, date, message, link);
                    listAlerts.add(alert);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on success, on a swallowed parse error and on the null-body return, so the
            // connection is released in each case.
            response.close();
        }
    }
}
