/*
 * Checked exception that reports payment-layer errors by message only.
 */
package app.payment;

public final class PaymentException extends Exception {
    public PaymentException(String cause) {
        super(cause);
    }
}
