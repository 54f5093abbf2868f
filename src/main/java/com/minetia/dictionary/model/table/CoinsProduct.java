/*
 * Pairs a product ID with the virtual-money amount stored for it, which the constructor reads
 * through IDAO.getVirtualMoney once, at creation.
 */
package com.minetia.dictionary.model.table;

import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.model.DBObjectBean;

/**
 * 定义产品目录对象
 *
 */

public class CoinsProduct extends DBObjectBean {
    private static final long serialVersionUID = 1L;
    private String productID;
    private int virtualMoney;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public int getVirtualMoney() {
        return virtualMoney;
    }

    public void setVirtualMoney(int virtualMoney) {
        this.virtualMoney = virtualMoney;
    }

    /**
     * @param productID 产品id
     */
    public CoinsProduct(String productID) {
        super();
        this.productID = productID;
        // Cast to int and read only here; setVirtualMoney can replace the amount afterwards
        // without consulting IDAO again.
        this.virtualMoney = (int) IDAO.getVirtualMoney(productID);
    }

}
