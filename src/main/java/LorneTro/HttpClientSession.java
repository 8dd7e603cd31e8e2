/*
 * Posts SOAP requests to a site's Lists service and records the replies. State is shared through a
 * settings table, read and written by config, plus the list, filter and page token that the
 * setters fill before a call. listItems, getList and updateListItems each build a body and pass it
 * to call. call picks the proxy route, sends the envelope, and stores the reply and returned
 * cookies back into the settings. It also turns a SOAP fault or an HTTP error status into a
 * ResponseFault.
 */
package LorneTro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls SharePoint's Lists web service, <url>/_vti_bin/Lists.asmx, over SOAP. Settings are made
 * with config("Name=value") and read with config("Name"); the raw reply of the last call is the
 * SOAPResponse setting, and the cookies the server set are HttpCookies.
 */
public class HttpClientSession {
   private static final String NAMESPACE = "http://schemas.microsoft.com/sharepoint/soap/";
   private final ServiceOperation operation;
   /**
    * Keys are stored lower-cased, so setting names are matched without case.
    */
   private final Hashtable<String, String> settings = new Hashtable<>();
   /**
    * Kept as "" rather than null, because the setters map null to "" and the builders test only
    * the length.
    */
   private String list = "";
   private String filter = "";
   private String pageToken = "";

   /**
    * The operation, if not null, is told when each call starts and ends.
    */
   public HttpClientSession(ServiceOperation operation) {
      this.operation = operation;
   }

   public void setList(String list) {
      this.list = list == null ? "" : list;
   }

   public void setFilter(String filter) {
      this.filter = filter == null ? "" : filter;
   }

   public void setPageToken(String token) {
      this.pageToken = token == null ? "" : token;
   }

   /**
    * "Name=value" sets a setting and returns ""; "Name" returns its value, or "" when unset.
    */
   public String config(String setting) {
      int eq = setting.indexOf('=');
      if (eq >= 0) {
         // Only the first = splits, so a value may itself contain =; setting the same name again
         // overwrites its value.
         this.settings.put(setting.substring(0, eq).toLowerCase(), setting.substring(eq + 1));
         return "";
      } else {
         return this.settings.getOrDefault(setting.toLowerCase(), "");
      }
   }

   /**
    * GetListItems of the list, with the fields, filter, row limit, view, folder, scope and page
    * token set.
    */
   public void listItems() throws ResponseFault {
      StringBuilder body = new StringBuilder("<listName>" + XmlEscaper.escape(this.list) + "</listName>");
      if (this.config("ViewId").length() > 0) {
         body.append("<viewName>").append(XmlEscaper.escape(this.config("ViewId"))).append("</viewName>");
      }

      if (this.filter.length() > 0) {
         // The filter is inserted unescaped, as raw markup, so it must already be well-formed XML.
         body.append("<query><Query>").append(this.filter).append("</Query></query>");
      }

      if (this.config("IncludedFields").length() > 0) {
         body.append("<viewFields><ViewFields>");
         for(String field : StringUtils.split(this.config("IncludedFields"), ",")) {
            body.append("<FieldRef Name=\"").append(XmlEscaper.escape(field.trim())).append("\"/>");
         }

         body.append("</ViewFields></viewFields>");
      }

      if (this.config("RowLimit").length() > 0) {
         body.append("<rowLimit>").append(XmlEscaper.escape(this.config("RowLimit"))).append("</rowLimit>");
      }

      // Options are gathered as bare child elements first, so they can go either into a caller's
      // QueryOptions or into a new one.
      String options = "";
      if (this.pageToken.length() > 0) {
         options = options + "<Paging ListItemCollectionPositionNext=\"" + XmlEscaper.escape(this.pageToken) + "\"/>";
      }

      if (this.config("Subfolder").length() > 0) {
         options = options + "<Folder>" + XmlEscaper.escape(this.config("Subfolder")) + "</Folder>";
      }

      if (this.config("Scope").length() > 0) {
         options = options + "<ViewAttributes Scope=\"" + XmlEscaper.escape(this.config("Scope")) + "\"/>";
      }

      if (this.config("ExpandRecurrence").length() > 0) {
         options = options + "<ExpandRecurrence>" + XmlEscaper.escape(this.config("ExpandRecurrence")) + "</ExpandRecurrence>";
      }

      // A QueryOptions element given whole takes the paging and folder options in.
      String given = this.config("QueryOptions");
      if (given.indexOf("</QueryOptions>") >= 0) {
         // Every closing tag in the given text gets the options placed before it. A QueryOptions
         // value with no closing tag is dropped, and a fresh element holding only the built
         // options is used.
         options = given.replace("</QueryOptions>", options + "</QueryOptions>");
      } else {
         options = "<QueryOptions>" + options + "</QueryOptions>";
      }

      body.append("<queryOptions>").append(options).append("</queryOptions>");
      this.call("GetListItems", body.toString());
   }

   /**
    * GetList of the named list: its schema with the Fields.
    */
   public void getList(String listName) throws ResponseFault {
      this.call("GetList", "<listName>" + XmlEscaper.escape(listName) + "</listName>");
   }

   /**
    * UpdateListItems of the list with the Batch element given.
    */
   public void updateListItems(String batch) throws ResponseFault {
      this.call("UpdateListItems", "<listName>" + XmlEscaper.escape(this.list) + "</listName><updates>" + batch + "</updates>");
   }

   private void call(String method, String body) throws ResponseFault {
      // The method name serves as the body's wrapper element and, after NAMESPACE, as the
      // SOAPAction header sent below.
      String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method + " xmlns=\"" + NAMESPACE + "\">" + body + "</" + method + "></soap:Body></soap:Envelope>";
      if (this.operation != null) {
         this.operation.onStart(method);
      }

      String response;
      int status;
      try {
         String url = this.config("URL");
         // Trailing slashes are stripped so exactly one slash joins the path: a URL ending in
         // "a//" becomes "a/_vti_bin/Lists.asmx".
         while(url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
         }

         // The platform's client takes the system's proxy; otherwise ProxyServer, if set, is used.
         URL endpoint = new URL(url + "/_vti_bin/Lists.asmx");
         HttpURLConnection http;
         if (StringUtils.toBoolean(this.config("UsePlatformHTTPClient"), false)) {
            http = (HttpURLConnection)endpoint.openConnection();
         } else if (this.config("ProxyServer").length() > 0) {
            http = (HttpURLConnection)endpoint.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.config("ProxyServer"), StringUtils.toInt(this.config("ProxyPort"), 80))));
         } else {
            // With neither setting, the connection bypasses every proxy, the system's included.
            http = (HttpURLConnection)endpoint.openConnection(Proxy.NO_PROXY);
         }

         // Timeout is in seconds, 60 by default, and is used for both connect and read: 30 gives
         // 30000 ms, and 0 means no time limit.
         int timeout = StringUtils.toInt(this.config("Timeout"), 60) * 1000;
         http.setConnectTimeout(timeout);
         http.setReadTimeout(timeout);
         http.setRequestMethod("POST");
         http.setDoOutput(true);
         http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
         http.setRequestProperty("SOAPAction", NAMESPACE + method);
         if (this.config("User").length() > 0) {
            // Credentials are sent only when User is set; an unset Password gives "user:" with an
            // empty password.
            String credentials = this.config("User") + ":" + this.config("Password");
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
         }

         if (this.config("HttpCookies").length() > 0) {
            http.setRequestProperty("Cookie", this.config("HttpCookies"));
         }

         // The envelope is written and its stream closed before the status is read.
         try (OutputStream out = http.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
         }

         status = http.getResponseCode();
         // Error statuses are read from the error stream so a SOAP fault body can still be parsed;
         // that stream may be null, hence the check.
         InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
         ByteArrayOutputStream reply = new ByteArrayOutputStream();
         if (in != null) {
            try (InputStream stream = in) {
               stream.transferTo(reply);
            }
         }

         response = reply.toString(StandardCharsets.UTF_8);
         List<String> cookies = http.getHeaderFields().get("Set-Cookie");
         if (cookies != null) {
            String jar = "";
            for(String cookie : cookies) {
               // Only the name=value part of each Set-Cookie is kept and joined with "; ", and the
               // result replaces HttpCookies: "a=1; Path=/" and "b=2" give "a=1; b=2".
               jar = jar + (jar.length() > 0 ? "; " : "") + cookie.split(";")[0];
            }

            this.config("HttpCookies=" + jar);
         }
      } catch (IOException e) {
         // Any I/O failure, timeouts included, becomes a Client fault, and onEnd is not called.
         throw new ResponseFault("Client", "Cannot reach the server: " + e.getMessage());
      }

      // The reply is stored before the fault checks, so SOAPResponse also holds a reply that
      // carries a fault.
      this.config("SOAPResponse=" + response);
      // Fault parts are found by regex on the raw text, allowing any namespace prefix. The
      // errorstring detail, when present, becomes the message in place of faultstring, and the
      // code defaults to Server.
      Matcher fault = Pattern.compile("<(?:\\w+:)?faultstring>(.*?)</(?:\\w+:)?faultstring>", Pattern.DOTALL).matcher(response);
      if (fault.find()) {
         Matcher code = Pattern.compile("<(?:\\w+:)?faultcode>(.*?)</(?:\\w+:)?faultcode>", Pattern.DOTALL).matcher(response);
         Matcher detail = Pattern.compile("<(?:\\w+:)?errorstring[^>]*>(.*?)</(?:\\w+:)?errorstring>", Pattern.DOTALL).matcher(response);
         String message = StringUtils.unescapeXml(detail.find() ? detail.group(1) : fault.group(1));
         throw new ResponseFault(code.find() ? code.group(1) : "Server", message);
      } else if (status >= 400) {
         throw new ResponseFault("HTTP", "The server answered with HTTP status " + status + ".");
      }

      // Reached only when no fault was thrown; the status is passed as text.
      if (this.operation != null) {
         this.operation.onEnd(String.valueOf(status));
      }
   }
}
