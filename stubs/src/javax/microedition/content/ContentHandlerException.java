/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves: only the members
 * that the payment code calls. See Registry for what it answers.
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {

    private final int errorCode;

    public ContentHandlerException(String reason, int errorCode) {
        super(reason);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
