/*
 * Holds a mimetype string and a url string and turns the mimetype into a MimeType value on demand,
 * while the url is stored and returned as set.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import pl.syvelia.paymentsmobile.dotpay.enums.MimeType;

public class InstructionResource {

    private String mimetype;
    private String url;

    public String getMimetype() {
        return mimetype;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null or empty gives APPLICATION_PDF; otherwise the string is compared ignoring case but not
     * trimmed, so "TEXT/HTML" gives TEXT_HTML while " text/html" or "image/png" throws
     * IllegalArgumentException.
     */
    public MimeType parseMimeType() {
        if(mimetype == null || mimetype.isEmpty()) {
            return MimeType.APPLICATION_PDF;
        } else {
            if (mimetype.equalsIgnoreCase("application/pdf")) {
                return MimeType.APPLICATION_PDF;
            } else if (mimetype.equalsIgnoreCase("text/html")) {
                return MimeType.TEXT_HTML;
            } else if (mimetype.equalsIgnoreCase("tel")) {
                return MimeType.TEL;
            } else {
                throw new IllegalArgumentException("State string has invalid value");
            }
        }
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "InstructionResource{" +
                "url='" + url + '\'' +
                ", mimetype='" + mimetype + '\'' +
                '}';
    }
}
