/*
 * Value holder that keeps only a price and a currency string, either of which may be null when no
 * pricepoint was found.
 */
package app.payment;

public final class Product {
    private String price;
    private String currency;

    public Product(String productId, String price, String currency) {
    	this.price = price;
    	this.currency = currency;
    }

    public final String getPrice() {
        return price;
    }

    public final String getCurrency() {
        return currency;
    }
}
