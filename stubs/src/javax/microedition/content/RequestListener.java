/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves: only the members
 * that the payment code calls. See Registry for what it answers.
 */
package javax.microedition.content;

public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}
