/*
 * Callbacks that deliver a purchase outcome and the product price data requested earlier.
 */
package app.payment;

public interface PaymentListener {
    public void onPurchase(PurchaseResult result);
    public void onProductData(Product[] products);
}
