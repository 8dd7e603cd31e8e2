package LorneTro;

public class ContextHelper {

    /**
     * Gives params the default of each connection input that neither params nor the context sets:
     * a timeout of 60 seconds.
     */
    public static void applyDefaults (RequestContext i_conn, DataMap i_params) {
        // A value on either side wins; empty text counts as unset.
        if (StringUtils.isEmpty(i_params.get("timeout")) && StringUtils.isEmpty(i_conn.getInput("timeout"))) {
            i_params.set("timeout", "60");
        }
    }

}
