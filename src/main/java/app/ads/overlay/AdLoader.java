/*
 * Runs one ad request: it clears the shared ad.* globals, fetches the owner's request URL, lets
 * NullAdRenderer.parseResponse fill those globals, and reads the image, beacon, text and link
 * values back into fields. It then fires the beacon and, when an image URL is present, downloads
 * the image bytes, ending in state 3 or 4. Other threads poll getState, which shares its lock with
 * setState, and the owner's downloading flag is cleared once the image step ends.
 */
package app.ads.overlay;

import app.ads.net.ContentFetcher;

final class AdLoader implements Runnable {
    // 1 = requesting ad, 2 = loading content, 3 = ready, 4 = failed
    private int state;
    /**
     * Taken from ad.img after a parsed response; when non-empty the bytes are downloaded into
     * imageData.
     */
    String imageUrl;
    String text;
    String url;
    private String beaconUrl;
    /**
     * Raw image bytes as fetched; stays null when the download fails.
     */
    byte[] imageData;

    private NullAdRenderer owner;

    AdLoader(NullAdRenderer owner) {
        this.owner = owner;
    }

    final synchronized int getState() {
        return this.state;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * The response is discarded and any exception is swallowed, so a failing beacon never changes
     * the state.
     */
    private void sendBeacon() {
        try {
            if (this.beaconUrl != null && this.beaconUrl.length() > 0) {
                ContentFetcher.fetch(this.beaconUrl);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * A null result or an exception marks the load failed; either way owner.downloading is reset
     * so the owner stops waiting.
     */
    private void downloadImage() {
        try {
            this.imageData = ContentFetcher.fetch(this.imageUrl);
            if (this.imageData != null) {
                this.owner.downloading = false;
                return;
            }
        } catch (Exception e) {
            ;
        }

        this.setState(4);
        this.owner.downloading = false;
    }

    public final void run() {
        this.setState(1);

        // Cleared before the request so values from a previous ad cannot carry over if parsing
        // sets only some of them.
        AppContext.setGlobal("ad.beacon", "");
        AppContext.setGlobal("ad.img", "");
        AppContext.setGlobal("ad.text", "");
        AppContext.setGlobal("ad.url", "");
        AppContext.setGlobal("ad.madi", "");
        AppContext.setGlobal("ad.time", "");
        AppContext.setGlobal("ad.lsk-label", "");
        AppContext.setGlobal("ad.rsk-label", "");
        AppContext.setGlobal("ad.lsk-view", "");
        AppContext.setGlobal("ad.rsk-view", "");
        AppContext.setGlobal("ad.bg-color", "");
        AppContext.setGlobal("ad.box-color", "");
        AppContext.setGlobal("ad.font-color", "");
        AppContext.setGlobal("ad.force-click", "");

        AdController.isSupported();

        String requestUrl;
        // With no request URL nothing is fetched and the checks below run on whatever the fields
        // already hold.
        if ((requestUrl = this.owner.getRequestUrl()) != null && requestUrl.length() > 0) {
            try {
                byte[] data;
                if ((data = ContentFetcher.fetch(requestUrl)) == null) {
                    this.setState(4);
                } else {
                    String response;
                    // A body with no colon is treated as a failed response and is not parsed.
                    if ((response = new String(data, "UTF-8")).indexOf(":") != -1) {
                        NullAdRenderer.parseResponse(this.owner, response);
                        this.imageUrl = AppContext.getGlobal("ad.img");
                        this.beaconUrl = AppContext.getGlobal("ad.beacon");
                        this.text = AppContext.getGlobal("ad.text");
                        this.url = AppContext.getGlobal("ad.url");
                    } else {
                        this.setState(4);
                    }
                }
            } catch (Exception e) {
                this.setState(4);
            }
        }

        // Ready needs a non-empty url plus either a downloaded image or non-empty text; url and
        // text without an image gives 3, url alone gives 4.
        if (this.getState() != 4) {
            this.setState(2);

            if (this.url != null && this.url.length() > 0) {
                this.sendBeacon();
                if (this.imageUrl != null && this.imageUrl.length() > 0) {
                    this.downloadImage();
                    if (this.state != 4) {
                        this.setState(3);
                    }
                } else if (this.text != null && this.text.length() > 0) {
                    this.setState(3);
                } else {
                    this.setState(4);
                }
            } else {
                this.setState(4);
            }
        }

    }
}
