package models;

import javax.annotation.Nullable;

public enum Product {
    JRebel,
    XRebel;

    /**
     * Only JRebel supports time-saved figures.
     */
    public boolean supportsTimeSaved() {
        return this == JRebel;
    }

    /**
     * Parses enum from string, checking every option of Product enum.
     *
     * @param toParse string to parse from, could be null.
     * @return parsed product or null.
     */
    @Nullable
    public static Product parse(String toParse) {
        // Matching ignores case; null or unknown input returns null.
        for (Product product : Product.values()) {
            if (product.name().equalsIgnoreCase(toParse)) {
                return product;
            }
        }
        return null;
    }
}
