/*
 * Holds only the integer status of a purchase outcome; the other constructor arguments are
 * accepted but not kept.
 */
package app.payment;

public final class PurchaseResult {
    private int status;

    public PurchaseResult(String vendorId, String productId,
            int status, String message) {
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }
}
