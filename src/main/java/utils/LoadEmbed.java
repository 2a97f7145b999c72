package utils;

/**
 * Wraps an html fragment from the server in a page that fits the WebView's width.
 */
public class LoadEmbed {

    public static String loadHtmlEmbed(String body) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html>");
        sb.append("<head>"
                + " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1.0, minimum-scale=1.0, "
                + "shrink-to-fit=no\" /> </head>");
        sb.append("<body>");
        sb.append("<style> img, iframe { display: block; max-width: 100%; height: auto; } </style>");
        sb.append(body == null ? "" : body);
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }
}
