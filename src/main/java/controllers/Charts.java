package controllers;

import java.util.ArrayList;
import java.util.List;

import models.License;
import models.Product;

/**
 * Usage charts. Only what the menus ask for so far.
 */
public class Charts extends BaseController {

  /**
   * The products that have a license, in the order of Product.
   */
  public static List<Product> getAvailableProducts() {
    List<Product> products = new ArrayList<>();
    for (Product product : Product.values()) {
      if (License.hasAnyLicense(product)) {
        products.add(product);
      }
    }
    return products;
  }
}
