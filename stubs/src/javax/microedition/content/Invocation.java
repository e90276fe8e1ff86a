/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves: only the members
 * that the payment code calls. See Registry for what it answers.
 */
package javax.microedition.content;

public class Invocation {

    private final String id;
    private String[] args = new String[0];

    public Invocation(String url, String type, String id, boolean responseRequired, String action) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
    }
}
