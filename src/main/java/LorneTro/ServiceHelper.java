package LorneTro;

/**
 * What the SharePoint jobs share: the connection inputs and their info XML.
 */
public class ServiceHelper {
   /**
    * These are fragments without a root element, so they must be concatenated inside one.
    */
   public static final String commonInputs = "<input name='url' desc='The URL of the SharePoint site.' required='true' /><input name='list' desc='The name of the list.' /><input name='library' desc='The name of the library, used when no list is given.' />";
   public static final String authInputs = "<input name='user' desc='The user name for the SharePoint site.' /><input name='password' desc='The password of the user.' />";
   public static final String proxyInputs = "<input name='proxyserver' desc='The host name of the HTTP proxy.' /><input name='proxyport' desc='The port of the HTTP proxy.' default='80' />";

   /**
    * Applies the connection inputs of the context to the session: url, user, password, timeout,
    * proxy, and the cookies of an earlier call.
    */
   public static void prepare(RequestContext context, HttpClientSession session) {
      // Each pair maps a context input name to a session setting name; they are applied in this
      // order.
      String[][] inputs = new String[][]{{"url", "URL"}, {"user", "User"}, {"password", "Password"}, {"timeout", "Timeout"}, {"proxyserver", "ProxyServer"}, {"proxyport", "ProxyPort"}, {"httpcookies", "HttpCookies"}};

      for(String[] input : inputs) {
         // Unset or empty inputs are skipped, so the session keeps its own value for that setting.
         if (!StringUtils.isNullOrEmpty(context.getInput(input[0]))) {
            session.config(input[1] + "=" + context.getInput(input[0]));
         }
      }
   }

   /**
    * Keeps the cookies of a finished call in the context, for the calls that follow.
    */
   public static void complete(RequestContext context, HttpClientSession session) {
      if (session.config("HttpCookies").length() > 0) {
         // getAttributes returns this context's own inputs, so any context below it sees the
         // cookies through getInput.
         context.getAttributes().set("httpcookies", session.config("HttpCookies"));
      }
   }

   /**
    * Records the fault in the context as its "lasterror".
    */
   public static void handleFault(RequestContext context, HttpClientSession session, ResponseFault fault) {
      // Overwrites any earlier lasterror: code "Server" with text "Denied" gives "Server: Denied".
      context.getAttributes().set("lasterror", fault.getFaultCode() + ": " + fault.getMessage());
   }
}
