/*
 * Asks a WebView whether its page shows any content by injecting JavaScript. The script reports
 * back by replacing the page location with "adf_callback/have_content" or
 * "adf_callback/no_content". The WebView's client can then pass the new URL to
 * isURLContainsCallback, isHaveContent and isNoContent to read the result. The class is a
 * singleton reached through INSTANCE.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.webkit.WebView;

public final class DOMValidator {

    public static final DOMValidator INSTANCE = new DOMValidator();

    private static final String CALLBACK = "adf_callback";
    private static final String HAVE_CONTENT = "have_content";
    private static final String NO_CONTENT = "no_content";

    private DOMValidator() {
    }

    public final void checkEmptyDOM(WebView webView) throws Throwable {

        // The script looks only at document.images. checkAllImgs returns the result for the first
        // image, which counts as content when its natural width times height is positive. A page
        // with no images reports no_content.
        webView.loadUrl("javascript:(function() {\n\n            function notifyHaveContent() {\n                window.location.replace(\"adf_callback/have_content\");\n            }\n\n            function notifyNoContent() {\n                window.location.replace(\"adf_callback/no_content\");\n            }\n\n            function checkImage(img) {\n                if (img.naturalWidth * img.naturalHeight > 0) {\n                    return true;\n                }\n                return false;\n            }\n\n            function checkAllImgs() {\n                for (var i=0; i<document.images.length; i++) {\n                    var img = document.images[i];\n                    return checkImage(img);\n                }\n                return false;\n            }\n\n            if (checkAllImgs()) {\n                window.location.replace(\"adf_callback/have_content\");\n            } else {\n                window.location.replace(\"adf_callback/no_content\");\n            }\n        })()");

    }

    public final String getCALLBACK() {
        return CALLBACK;
    }

    public final String getHAVE_CONTENT() {
        return HAVE_CONTENT;
    }

    public final String getNO_CONTENT() {
        return NO_CONTENT;
    }

    /**
     * These checks are plain substring tests on the URL, so the callback name and the two result
     * words can match anywhere in it.
     */
    public final boolean isHaveContent(String url) {
        return url.contains(HAVE_CONTENT);
    }

    public final boolean isNoContent(String url) {
        return url.contains(NO_CONTENT);
    }

    public final boolean isURLContainsCallback(String url) {
        return url.contains(CALLBACK);
    }

}
