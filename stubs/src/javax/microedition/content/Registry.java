/*
 * Stand-in for JSR-211 (javax.microedition.content), which no registry serves: the device's
 * content handler registry together with an installed payment handler. findHandler reports that
 * one handler; invoke answers every purchase unpaid (status "1") on another thread, handing back
 * the invocation's own args and the handler's price info as args[4].
 */
package javax.microedition.content;

import java.util.Hashtable;

public class Registry {

    /** Authority of the installed payment handler. */
    static final String AUTHORITY = "NOCA Payment Handler";
    /** The payment handler's price table: "Name:v1:v2.." entries split at ';'. */
    static final String PRICE_INFO = "PriceList:0.99:1.99:2.99;Currency:EUR";

    private static final Hashtable registries = new Hashtable();

    private ResponseListener listener;
    private Invocation response;

    protected Registry() {
    }

    /** One registry per application class name. */
    public static Registry getRegistry(String classname) {
        synchronized (registries) {
            Registry registry = (Registry) registries.get(classname);
            if (registry == null) {
                registry = new Registry();
                registries.put(classname, registry);
            }
            return registry;
        }
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public ContentHandler[] findHandler(Invocation invocation) throws ContentHandlerException {
        return new ContentHandler[] {new ContentHandler() {
            public String getAuthority() {
                return AUTHORITY;
            }
        }};
    }

    /** Answers unpaid later, on another thread; the application need not exit. */
    public boolean invoke(Invocation invocation) throws ContentHandlerException {
        String[] args = invocation.getArgs();
        String[] answerArgs = new String[5];
        System.arraycopy(args, 0, answerArgs, 0, Math.min(args.length, 4));
        answerArgs[2] = "1";
        answerArgs[4] = PRICE_INFO;
        final Invocation answer = new Invocation(null, null, invocation.getID(), false, null);
        answer.setArgs(answerArgs);
        new Thread() {
            public void run() {
                synchronized (Registry.this) {
                    response = answer;
                }
                if (listener != null) {
                    listener.invocationResponseNotify(Registry.this);
                }
            }
        }.start();
        return false;
    }

    public synchronized Invocation getResponse(boolean wait) {
        return response;
    }

    public ContentHandlerServer register(String classname, String[] types, String[] suffixes,
            String[] actions, String[] actionnames, String id, String[] accessAllowed)
            throws ContentHandlerException, ClassNotFoundException {
        return null;
    }

    public boolean unregister(String classname) {
        return true;
    }
}
