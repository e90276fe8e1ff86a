/*
 * Chooses one ad renderer per controller the first time onEnter runs, honouring a force-skip
 * attribute, an optional preferred-agent list and a default agent list, and falls back to
 * NullAdRenderer when nothing else can be created. The agent lists, the rotation index, the
 * current title and the ads-available latch are static, so all controllers share them and each
 * pick moves the rotation on for the next one. Bounds given to onBoundsChanged are kept in fields
 * and handed to the renderer right before each onEnter passes the node on.
 */
package app.ads.overlay;

import javax.microedition.lcdui.Graphics;
import app.xml.XmlNode;

/**
 * Forwards every renderer call to the single agent chosen on the first onEnter. Until then, each
 * forwarder does nothing because adRenderer is null.
 */
public final class AdController implements AdRenderer {
    /**
     * Copied once, when the class is initialised; later changes to AppContext.sdkVersion are not
     * seen here.
     */
    public static int sdkVersion = AppContext.sdkVersion;

    private AdRenderer adRenderer;
    private String activeAgent;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Static, so the title of the most recent onEnter is visible to every controller; it is null
     * when that node had no non-empty title.
     */
    public static String adTitle;
    public static String userAgentDefault = "";
    /**
     * Semicolon-separated agent names, set lazily to the built-in agent on the first selection
     * made without force-skip.
     */
    private static String agentList = null;
    /**
     * Shared rotation position into the preferred list; it wraps to 0 when past the end and is
     * advanced after a successful pick so the next controller starts further along.
     */
    private static int agentIndex = 0;
    /**
     * Semicolon-separated names tried ahead of agentList; while it is null or empty the preferred
     * step is skipped.
     */
    private static String preferredAgents = null;
    /**
     * Latch: once true it stays true, so later onEnter calls stop copying NullAdRenderer.adsReady.
     */
    private static boolean adsAvailable = false;

    public static boolean isSupported() {
        return false;
    }

    /**
     * Matches by substring of the built-in name, so "Bravo-Ads" or "Bravo-Ads/1.0.1" yields a
     * NullAdRenderer while a name not found inside it yields null.
     */
    private static AdRenderer createAgent(String agent) {
        if ("Bravo-Ads/1.0.1".indexOf(agent) >= 0) {
            return new NullAdRenderer();
        }
        return null;
    }

    /**
     * Returns true only for names found inside the built-in agent string; every other name gives
     * false.
     */
    private static boolean isAgentAvailable(String agent) {
        if ("Bravo-Ads/1.0.1".indexOf(agent) >= 0) {
            return true;
        }
        if (agentList != null) {
            agentList.indexOf(agent);
        }
        return false;
    }

    public final void onHide(boolean visible) {
        if (this.adRenderer != null) {
            this.adRenderer.onHide(visible);
        }

    }

    public final void onTick() {
        if (this.adRenderer != null) {
            this.adRenderer.onTick();
        }

    }

    public final void onEnter(int id, int mode, XmlNode node, boolean refresh) {
        boolean forceSkip = false;

        // Case-insensitive substring test, so "TRUE" and "untrue" both set forceSkip.
        String attribute = AppContext.getAttribute(node, "force-skip");
        if (attribute != null && attribute.toLowerCase().indexOf("true") >= 0) {
            forceSkip = true;
        }

        String title = AppContext.getAttribute(node, "title");
        // Cleared first so a node without a title does not keep the previous node's title.
        adTitle = null;
        if (title != null && title.length() > 0) {
            adTitle = title;
        }

        // Selection runs only while no renderer is held; later calls, refreshes included, reuse
        // the agent chosen the first time.
        if (this.adRenderer == null) {
            this.activeAgent = "";
            if (forceSkip) {
                // Force-skip bypasses every list and leaves the rotation index untouched.
                this.adRenderer = new NullAdRenderer();
                this.activeAgent = "Bravo-Ads/1.0.1";
            } else {
                // agentIndex is reset together with installing the default list, so the rotation
                // starts from the first preferred entry.
                if (agentList == null) {
                    agentList = "Bravo-Ads/1.0.1";
                    agentIndex = 0;
                }

                String lastAgent = null;
                if (lastAgent != null && !refresh) {
                    this.adRenderer = createAgent(lastAgent);
                    if (this.adRenderer != null) {
                        this.activeAgent = lastAgent;
                        ++agentIndex;
                    }
                }

                if (this.adRenderer == null) {
                    String firstAgent = null;
                    String[] candidates = null;
                    String preferred = null;
                    if (agentList != null && agentList.length() != 0) {
                        // pick the next available preferred agent, rotating through the list
                        String[] preferredList;
                        if (preferredAgents != null && preferredAgents.length() > 0
                                && (preferredList = AppContext.split(preferredAgents, ';')) != null
                                && preferredList.length > 0) {
                            // Example: with preferredAgents "A;B" and agentIndex 5, the scan
                            // restarts at "A".
                            if (agentIndex >= preferredList.length) {
                                agentIndex = 0;
                            }

                            // The scan does not wrap: with "A;B;C" and agentIndex 2 only "C" is
                            // tried, and if it is unavailable no preferred agent is used.
                            for (int index = agentIndex; index < preferredList.length; ++index) {
                                if (isAgentAvailable(preferredList[index])) {
                                    preferred = preferredList[index];
                                    agentIndex = index;
                                    break;
                                }
                            }
                        }

                        String[] agents;
                        if ((agents = AppContext.split(agentList, ';')) != null && agents.length > 0) {
                            if (preferred == null || preferred.length() <= 0) {
                                candidates = agents;
                            } else {
                                // The preferred name goes first and any list entry containing it
                                // is nulled, so preferred "Bravo-Ads" with list
                                // ["Bravo-Ads/1.0.1"] gives ["Bravo-Ads", null] and the agent is
                                // not tried twice.
                                candidates = new String[agents.length + 1];
                                candidates[0] = preferred;

                                for (int i = 1; i < candidates.length; ++i) {
                                    candidates[i] = agents[i - 1];
                                    if (candidates[i] != null && candidates[i].indexOf(preferred) >= 0) {
                                        candidates[i] = null;
                                    }
                                }
                            }
                        }

                        // Unavailable names become null so the creation loop below skips them.
                        for (int i = 0; i < candidates.length; ++i) {
                            if (candidates[i] != null && !isAgentAvailable(candidates[i])) {
                                candidates[i] = null;
                            }
                        }

                    } else {
                        // An empty agentList falls back to the built-in agent alone.
                        candidates = new String[1];
                        candidates[0] = "Bravo-Ads/1.0.1";
                    }

                    if (candidates != null) {
                        // Candidates are tried in order and the first one createAgent accepts
                        // wins; firstAgent is the first non-empty entry, whether or not it could
                        // be created.
                        for (int i = 0; i < candidates.length; ++i) {
                            if (candidates[i] != null && candidates[i].length() > 0) {
                                if (firstAgent == null) {
                                    firstAgent = candidates[i];
                                }

                                this.adRenderer = createAgent(candidates[i]);
                                if (this.adRenderer != null) {
                                    this.activeAgent = candidates[i];
                                    // The rotation index advances only when the winning name
                                    // contains firstAgent, which holds when the first usable
                                    // candidate itself succeeded.
                                    if (candidates[i].indexOf(firstAgent) >= 0) {
                                        ++agentIndex;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Guarantees a renderer after selection, so the block below always runs.
                if (this.adRenderer == null) {
                    this.adRenderer = new NullAdRenderer();
                    this.activeAgent = "Bravo-Ads/1.0.1";
                }
            }
        }

        if (this.adRenderer != null) {
            // Bounds are pushed before every load, because the controller's onBoundsChanged only
            // stores them.
            this.adRenderer.onBoundsChanged(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
            this.adRenderer.onEnter(id, mode, node, refresh);
            // Copies the ready flag only for agents whose name contains "Bravo-Ads".
            if (!adsAvailable && this.activeAgent.indexOf("Bravo-Ads") >= 0) {
                adsAvailable = NullAdRenderer.adsReady;
            }
        }
    }

    /**
     * Only stores the values. They reach the renderer on the next onEnter.
     */
    public final void onBoundsChanged(int x, int y, int width, int height) {
        this.viewX = x;
        this.viewY = y;
        this.viewHeight = height;
        this.viewWidth = width;
    }

    public final void onPointerPressed(int x, int y) {
        if (this.adRenderer != null) {
            this.adRenderer.onPointerPressed(x, y);
        }

    }

    public final void onPointerReleased(int x, int y) {
        if (this.adRenderer != null) {
            this.adRenderer.onPointerReleased(x, y);
        }

    }

    public final void onPointerDragged(int x, int y) {
        if (this.adRenderer != null) {
            this.adRenderer.onPointerDragged(x, y);
        }

    }

    public final void paint(Graphics graphics) {
        if (this.adRenderer != null) {
            this.adRenderer.paint(graphics);
        }

    }

    public final void onFire() {
        if (this.adRenderer != null) {
            this.adRenderer.onFire();
        }

    }

    public final void onKeyPressed(int keyCode, int gameAction) {
        if (this.adRenderer != null) {
            this.adRenderer.onKeyPressed(keyCode, gameAction);
        }

    }

    public final void onKeyReleased(int keyCode, int gameAction) {
        if (this.adRenderer != null) {
            this.adRenderer.onKeyReleased(keyCode, gameAction);
        }

    }

    public final void onKeyHeld(int keyCode, int gameAction) {
        if (this.adRenderer != null) {
            this.adRenderer.onKeyHeld(keyCode, gameAction);
        }

    }

    public final void onBack() {
        if (this.adRenderer != null) {
            this.adRenderer.onBack();
        }

    }
}
